/*
 * Abstract base for the app's fragments that offers two ways to swap screens, plus progress and
 * UI-thread helpers. replaceFragment and popFragment manage children inside this fragment's own
 * R.id.container_framelayout through the child fragment manager and its back stack. pushStack and
 * popStack instead work on the manager that holds this fragment, and keep their own Stack of
 * StackItem records, which is created in onCreate. Subclasses must implement onAuth; the screens
 * here use it to reload after re-authentication.
 */
package by.valbero.tasks.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import by.valbero.tasks.R;
import by.valbero.tasks.util.ProgressHelper;

import java.io.Serializable;
import java.util.Stack;

public abstract class StackFragment extends Fragment {

    /**
     * wasOnPause is true between onPause and the next onResume, and wasOnStop between onStop and
     * the next onStart.
     */
    private boolean wasOnPause;
    private boolean wasOnStop;
    private Stack<StackItem> fragmentsStack;
    private ProgressHelper progressHelper;

    @Override
    public void onStop() {
        super.onStop();
        wasOnStop = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        wasOnStop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        wasOnPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        wasOnPause = true;
    }

    /**
     * Needs at least two entries: the top fragment is detached and the one below is put back into
     * its container id, in one transaction. With [A, B], B is detached, A replaces the content of
     * its container and [A] remains. With one entry or none, nothing changes and false is
     * returned.
     */
    public boolean popStack() {
        boolean popped;
        if (fragmentsStack != null && fragmentsStack.size() >= 2) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            StackItem item = fragmentsStack.pop();
            ft.detach(item.getFragment());
            item = fragmentsStack.peek();
            ft.replace(item.getId(),
                    item.getFragment());
            ft.commit();
            popped = true;
        } else {
            popped = false;
        }
        return popped;
    }

    /**
     * Does nothing before onCreate has created the stack; otherwise the fragment replaces the
     * content of id and is recorded so popStack can restore the previous one.
     */
    public void pushStack(int id, Fragment fragment) {
        if (fragmentsStack != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(id, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
            fragmentsStack.push(new StackItem(fragment,
                    id));
        }
    }

    public boolean isStackEmpty() {
        return fragmentsStack == null || fragmentsStack.isEmpty();
    }

    public void initStack() {
        fragmentsStack = new Stack<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStack();
    }

    public void setNewFragment(Bundle bundle, Class<? extends Fragment> fragmentClass) {
        Activity activity = getActivity();
        if (getFragmentManager() != null && activity == null) {
        }

    }

    /**
     * Pushes the fragment, with a new empty Bundle as its arguments, only when item, manager and
     * fragment are all non-null.
     */
    public void showFragment(Fragment fragment, int id, Serializable item, FragmentManager
            manager) {
        if (item != null) {
            if (manager != null) {
                if (fragment != null) {
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    pushStack(id, fragment);
                }
            }
        }
    }

    public abstract void onAuth();

    /**
     * commitAllowingStateLoss lets the swap proceed even after state has been saved, and
     * executePendingTransactions applies it at once, so the new child is in place when this
     * returns; an IllegalStateException from that call is only logged.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commitAllowingStateLoss();
        try {
            getChildFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.e("StackFragment", "replaceFragment: " + e.getMessage());
        }
    }

    public boolean popFragment() {
        Log.e("test", "pop fragment: " + getChildFragmentManager().getBackStackEntryCount());
        boolean isPop = false;
        // Returns true whenever the child back stack had an entry; popBackStack is asynchronous,
        // so the pop itself happens after this returns.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            try {
                getChildFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                Log.e("StackFragment", "popFragment: " + e.getMessage());
            }
        }
        return isPop;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Drops the action when the fragment is no longer attached, so network callbacks that finish
     * after the screen has closed do nothing.
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * The ProgressHelper is created on first use with the activity current at that moment, then
     * reused.
     */
    protected void showProgress(boolean show) {
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(getActivity());
        }
        progressHelper.show(show);

    }

    /**
     * Has no effect until showProgress has created the helper.
     */
    protected void setProgressMessage(String message){
        if (progressHelper != null){
            progressHelper.setProgressMessage(message);
        }
    }

    /**
     * Pairs a fragment with the container id it was shown in, so popStack knows where to restore
     * it.
     */
    public class StackItem {
        private Fragment fragment;
        private int contentId;

        public StackItem(Fragment fragment, int contentId) {
            this.fragment = fragment;
            this.contentId = contentId;
        }

        public void setId(int id) {
            contentId = id;
        }

        public int getId() {
            return contentId;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
