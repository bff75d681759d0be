/*
 * Serializable User subtype that adds no members of its own.
 */
package by.valbero.tasks.models;

import java.io.Serializable;

public class Subject extends User implements Serializable {

}
