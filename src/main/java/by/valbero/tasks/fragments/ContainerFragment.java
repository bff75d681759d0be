package by.valbero.tasks.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.valbero.tasks.R;

/**
 * Root fragment of one drawer menu item. Its screens are children in R.id.container_framelayout,
 * and the first of them is put there by initView.
 */
public abstract class ContainerFragment extends StackFragment {

    /**
     * Puts the first screen into R.id.container_framelayout, usually through replaceFragment.
     */
    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    /**
     * The view is created again each time MainActivity attaches this fragment back, while its
     * children stay, so initView runs only while the container holds no child yet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
            initView();
        }
    }
}
