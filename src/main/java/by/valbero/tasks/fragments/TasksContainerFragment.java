/*
 * Container whose first child, added without a back-stack entry, is MyTasksFragment.
 */
package by.valbero.tasks.fragments;

public class TasksContainerFragment extends ContainerFragment {


    @Override
    protected void initView() {
        replaceFragment(new MyTasksFragment(), false);
    }

    @Override
    public void onAuth() {
    }
}
