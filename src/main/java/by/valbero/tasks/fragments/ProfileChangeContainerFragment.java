/*
 * Container whose first child, added without a back-stack entry, is ProfileChangeFragment.
 */
package by.valbero.tasks.fragments;

public class ProfileChangeContainerFragment extends ContainerFragment {

    @Override
    protected void initView() {
        replaceFragment(new ProfileChangeFragment(), false);
    }

    @Override
    public void onAuth() {

    }
}
