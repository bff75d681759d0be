/*
 * Android bound service that exposes the IService operations in-process. onBind returns one
 * SofttecoBinder, whose getService gives callers this instance. Each operation forwards its
 * arguments and callback unchanged to the RESTClient singleton, and the service holds no request
 * state itself. Results reach callers only through the ITypedCallback passed in. Each method runs
 * on whichever thread calls it, which for ServiceHelper is its worker thread.
 */
package by.valbero.tasks.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import by.valbero.tasks.models.Action;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.rest.RESTClient;
import by.valbero.tasks.rest.dto.NotificationListDTO;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.rest.dto.UsersListDTO;

public class SofttecoService extends Service implements IService {
    /**
     * Created once per service instance and returned for every bind.
     */
    private SofttecoBinder binder = new SofttecoBinder();

    public class SofttecoBinder extends Binder {
        /**
         * Returns the enclosing service, so a client in the same process can call its methods
         * directly instead of over IPC.
         */
        public SofttecoService getService() {
            return SofttecoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void getTasks(ITypedCallback<TasksListDTO> callback, int userId, int page, int sizePage, Task.Status status) {
        // The user id, paging values and status are passed along as given, with no checks here.
        RESTClient.getInstance().getTasks(callback, userId, page, sizePage, status);
    }

    @Override
    public void getUsers(ITypedCallback<UsersListDTO> callback, int userId) {
        RESTClient.getInstance().getUsers(callback, userId);
    }

    @Override
    public void login(UserInfo userInfo, ITypedCallback<String> callback) {
        RESTClient.getInstance().login(userInfo, callback);
    }

    @Override
    public void logout(ITypedCallback<String> callback) {
        RESTClient.getInstance().logout(callback);
    }

    @Override
    public void action(Action action, Task task, ITypedCallback<String> callback) {
        RESTClient.getInstance().action(action, task, callback);
    }

    @Override
    public void addUser(User newUser, ITypedCallback<String> callback) {
        RESTClient.getInstance().addUser(newUser, callback);
    }

    @Override
    public void createTasks(Task task, ITypedCallback<Task> callback) {
        // The interface's createTasks maps to RESTClient.createTask, passing the single Task and
        // its callback.
        RESTClient.getInstance().createTask(task, callback);
    }

    @Override
    public void getEvents(ITypedCallback<NotificationListDTO> callback, int page, int pageSize) {
        RESTClient.getInstance().getEvents(callback, page, pageSize);
    }

    @Override
    public void deleteUser(int userId, ITypedCallback<String> callback) {
        RESTClient.getInstance().deleteUser(userId, callback);
    }

    @Override
    public void getDetailsTask(int id, ITypedCallback<Task> callback) {
        RESTClient.getInstance().getDetailsTask(id, callback);
    }

    @Override
    public void getMyProfile(ITypedCallback<User> callback) {
        RESTClient.getInstance().getMyProfile(callback);
    }

    @Override
    public void changeMyProfile(String name, UserInfo userInfo, ITypedCallback<String> callback) {
        RESTClient.getInstance().changeMyProfile(name, userInfo, callback);
    }

    @Override
    public void restorePinCode(int id, ITypedCallback<String> callback) {
        RESTClient.getInstance().restorePinCode(id, callback);
    }
}
