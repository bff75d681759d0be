/*
 * Container that fills its view with a NotificationFragment at initialization.
 */
package by.valbero.tasks.fragments;

public class NotificationContainerFragment extends ContainerFragment {

    @Override
    public void onAuth() {
    }

    @Override
    protected void initView() {
        replaceFragment(new NotificationFragment(), false);
    }
}
