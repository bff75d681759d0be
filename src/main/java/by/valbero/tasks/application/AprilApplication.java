/*
 * Creates the app-wide ServiceHelper and passes this application to ApplicationAdapter.init before
 * the base onCreate runs; getServiceHelper hands the helper out.
 */
package by.valbero.tasks.application;

import android.app.Application;

import by.valbero.tasks.service.ServiceHelper;

public class AprilApplication extends Application{
    private ServiceHelper serviceHelper;

    @Override
    public void onCreate() {
        serviceHelper = new ServiceHelper(this);
        ApplicationAdapter.getInstance().init(this);
        super.onCreate();
    }

    public ServiceHelper getServiceHelper() {
        return serviceHelper;
    }

}
