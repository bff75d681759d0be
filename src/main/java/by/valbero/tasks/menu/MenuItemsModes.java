/*
 * Plain enumeration of five menu modes with no fields or behaviour of its own.
 */
package by.valbero.tasks.menu;

public enum MenuItemsModes {
    STATUS_GROUP, MANAGE_GROUP, HIDE_MENU, SHOW_ALL, SHOW_ADD_USER
}
