/*
 * Lets callers invoke the IService operations from any thread before the bound service exists.
 * Each call is wrapped as a ServiceRunnable and put on a FIFO queue, which a single worker thread,
 * started by the constructor, drains. The worker binds SofttecoService on demand and waits until
 * the ServiceConnection hands back the instance. It then runs queued calls one at a time in
 * submission order. The queue object also serves as the lock and wait/notify monitor shared by
 * enqueuing, the worker and the connection callbacks.
 */
package by.valbero.tasks.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import by.valbero.tasks.application.AprilApplication;
import by.valbero.tasks.models.Action;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.rest.dto.NotificationListDTO;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.rest.dto.UsersListDTO;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceHelper implements IService, Runnable {


    /**
     * Holds pending calls in arrival order and is the monitor for every synchronized block and
     * wait/notifyAll here; all writes to mSofttecoService happen under it.
     */
    private Queue<ServiceRunnable> mTasksQueue = new ConcurrentLinkedQueue<>();
    private AprilApplication mApp;
    /**
     * Null until onServiceConnected runs, and again after a disconnect; the worker does not poll
     * the queue while it is null.
     */
    private SofttecoService mSofttecoService;

    /**
     * A deferred call that is handed the live service instance only once a bind has succeeded.
     */
    private interface ServiceRunnable {
        void run(SofttecoService service);
    }

    public ServiceHelper(AprilApplication app) {
        mApp = app;
        workingThread = new Thread(this);
        workingThread.start();
    }

    private Thread workingThread;

    /**
     * notifyAll wakes the worker if it is waiting on an empty queue or on a pending bind, so it
     * re-checks the state.
     */
    private void addToQueue(ServiceRunnable serviceRunnable) {
        synchronized (mTasksQueue) {
            mTasksQueue.add(serviceRunnable);
            mTasksQueue.notifyAll();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the instance arrives later through
     * serviceConnection, not from this call.
     */
    private void bind() {
        mApp.bindService(new Intent(mApp, SofttecoService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void run() {
        // The loop has no exit, so the worker lives as long as the process; an interrupt is only
        // logged and the loop goes round again.
        while (true) {
            ServiceRunnable serviceRunnable = null;
            synchronized (mTasksQueue) {
                if (mTasksQueue.isEmpty()) {
                    try {
                        mTasksQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e("ServiceHelper", e.getMessage());
                    }
                } else if (mSofttecoService == null) {
                    // With work pending but no service, the worker requests a bind and waits until
                    // onServiceConnected or another addToQueue wakes it. Example: login is queued
                    // first, giving queue [login] and a null service, so the worker binds and
                    // waits. The connection then sets the service and notifies, and the next pass
                    // polls login and runs it.
                    bind();
                    try {
                        mTasksQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e("ServiceHelper", e.getMessage());
                    }
                } else {
                    // Reached only with a non-empty queue and a bound service, so poll takes the
                    // oldest call.
                    serviceRunnable = mTasksQueue.poll();
                }
            }

            // The call runs on this worker outside the synchronized block, so other threads can
            // keep queueing while a request is in progress.
            if (serviceRunnable != null) {
                serviceRunnable.run(mSofttecoService);
            }
        }
    }

    @Override
    public void getTasks(final ITypedCallback<TasksListDTO> callback, final int userId, final int page, final int sizePage, final Task.Status status) {
        // The arguments are captured as finals, and nothing reaches the service until the worker
        // dequeues this runnable; every other operation below follows the same pattern.
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.getTasks(callback, userId, page, sizePage, status);
            }
        });
    }

    @Override
    public void createTasks(final Task task, final ITypedCallback<Task> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.createTasks(task, callback);
            }
        });
    }

    @Override
    public void action(final Action action, final Task task, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.action(action, task, callback);
            }
        });
    }

    @Override
    public void getUsers(final ITypedCallback<UsersListDTO> callback, final int userId) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.getUsers(callback, userId);
            }
        });
    }

    @Override
    public void addUser(final User newUser, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.addUser(newUser, callback);
            }
        });
    }

    @Override
    public void login(final UserInfo userInfo, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.login(userInfo, callback);
            }
        });
    }

    @Override
    public void logout(final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.logout(callback);
            }
        });
    }

    @Override
    public void getEvents(final ITypedCallback<NotificationListDTO> callback, final int page, final int pageSize) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.getEvents(callback, page, pageSize);
            }
        });
    }

    @Override
    public void deleteUser(final int userId, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.deleteUser(userId, callback);
            }
        });
    }

    @Override
    public void getDetailsTask(final int id, final ITypedCallback<Task> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.getDetailsTask(id, callback);
            }
        });
    }

    @Override
    public void getMyProfile(final ITypedCallback<User> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.getMyProfile(callback);
            }
        });
    }

    @Override
    public void changeMyProfile(final String name, final UserInfo userInfo, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.changeMyProfile(name, userInfo, callback);
            }
        });
    }

    @Override
    public void restorePinCode(final int id, final ITypedCallback<String> callback) {
        addToQueue(new ServiceRunnable() {
            @Override
            public void run(SofttecoService service) {
                service.restorePinCode(id, callback);
            }
        });
    }

    /**
     * Framework callbacks that set or clear the service reference under the queue lock and wake
     * the worker so it re-evaluates.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mTasksQueue) {
                // After a disconnect, the next pending call makes the worker bind again.
                mSofttecoService = null;
                mTasksQueue.notifyAll();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mTasksQueue) {
                // The cast relies on SofttecoService.onBind returning its SofttecoBinder, whose
                // getService yields the in-process instance.
                mSofttecoService = ((SofttecoService.SofttecoBinder) service).getService();
                mTasksQueue.notifyAll();
            }
        }
    };
}
