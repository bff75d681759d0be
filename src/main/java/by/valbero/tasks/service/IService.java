/*
 * Asynchronous operations of the task backend: every method returns void and reports its outcome
 * through the ITypedCallback argument. That callback is typed to the decoded result, which is a
 * list DTO, a Task, a User or a raw String. ServiceHelper implements the interface by queueing
 * calls until the bound service is ready, and SofttecoService implements it by forwarding to
 * RESTClient.
 */
package by.valbero.tasks.service;

import by.valbero.tasks.models.Action;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.rest.dto.NotificationListDTO;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.rest.dto.UsersListDTO;

public interface IService {
    void getTasks(ITypedCallback<TasksListDTO> callback, int userId, int page, int sizePage, Task.Status status);

    void createTasks(Task task, ITypedCallback<Task> callback);

    void action(Action action, Task task, ITypedCallback<String> callback);

    void getUsers(ITypedCallback<UsersListDTO> callback, int userId);

    void addUser(User newUser, ITypedCallback<String> callback);

    void login(UserInfo userInfo, ITypedCallback<String> callback);

    void logout(ITypedCallback<String> callback);

    void getEvents(ITypedCallback<NotificationListDTO> callback, int page, int pageSize);

    void deleteUser(int userId, ITypedCallback<String> callback);

    void getDetailsTask(int id, ITypedCallback<Task> callback);

    void getMyProfile(ITypedCallback<User> callback);

    void changeMyProfile(String name, UserInfo userInfo, ITypedCallback<String> callback);

    void restorePinCode(int id, ITypedCallback<String> callback);
}
