/*
 * Container whose first child, added without a back-stack entry, is MyUsersFragment.
 */
package by.valbero.tasks.fragments;

public class SubjectsContainerFragment extends ContainerFragment {

    @Override
    protected void initView() {
        replaceFragment(new MyUsersFragment(), false);
    }

    @Override
    public void onAuth() {

    }
}
