/*
 * Lets the signed-in user view and edit their display name and see whether they may add users.
 * getInfoAboutUser loads the profile, fills the two fields from the server's name and remembers
 * that name in nameBeforeChange. The save button compares the edited fields against that value,
 * and sendChangeToServer submits the name only when both fields are filled and the joined text
 * differs. A successful save updates the stored name and the activity's title and user name, then
 * pops this screen. The add-task button is hidden while this view exists.
 */
package by.valbero.tasks.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;

public class ProfileChangeFragment extends StackFragment {

    private EditText firstName;
    private EditText lastName;
    private TextView canAdUser;
    private Button saveChange;
    /**
     * Full name exactly as last received from the server; null until the first profile reply.
     */
    private String nameBeforeChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_profile,
                container, false);

        ((MainActivity) getActivity()).enableMenu(true);
        ((MainActivity) getActivity()).setTitle(PreferencesUtil.getName(getActivity()));

        firstName = (EditText) view.findViewById(R.id.profile_personal_user_first_name);
        lastName = (EditText) view.findViewById(R.id.profile_personal_user_last_name);
        canAdUser = (TextView) view.findViewById(R.id.profile_can_add_user);
        saveChange = (Button) view.findViewById(R.id.profile_save_change);

        return view;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setInvisibleAddTaskButton(true);
        getInfoAboutUser();
        saveChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty; a field holding only spaces still passes this
                // check.
                if (!firstName.getText().toString().isEmpty() && !lastName.getText().toString().isEmpty()) {

                    // The fields are joined with one space. A server name such as "Ann  Lee", with
                    // two spaces, therefore never matches and is always sent, even if nothing was
                    // edited; so is any name while no profile has loaded.
                    if (!(firstName.getText().toString() + " " + lastName.getText().toString()).equals(nameBeforeChange)) {
                        sendChangeToServer();
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_profile_no_change), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_profile_empty_field), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAuth() {
        // After re-authentication the profile is fetched again, which overwrites any unsaved edits
        // in the fields.
        getInfoAboutUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).setInvisibleAddTaskButton(false);
    }

    private void getInfoAboutUser() {
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().getMyProfile(
                new ITypedCallback<User>() {
            @Override
            public void onSucceed(final User result) {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splitting on runs of whitespace puts the first word in the first-name
                        // field and rejoins the rest with single spaces: "Ann Marie Lee" gives
                        // "Ann" and "Marie Lee". A single word leaves the last name empty, and a
                        // name that starts with whitespace yields an empty first token, so the
                        // first-name field ends up empty.
                        String[] splited = result.getName().split("\\s+");
                        firstName.setText(splited[0]);
                        String lastNameFromServer = "";
                        for(int i = 1; i < splited.length; i++)
                        {
                            lastNameFromServer += " " + splited[i];
                        }
                        // trim drops the leading space that the loop adds before the first
                        // rejoined word.
                        lastName.setText(lastNameFromServer.trim());
                        nameBeforeChange = result.getName();

                        if (result.isCanAddUsers()) {
                            canAdUser.setText(getResources().getString(R.string.solved));
                        }
                        else {
                            canAdUser.setText(getResources().getString(R.string.denide));
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                showProgress(false);
            }

            @Override
            public void onIsNeedToResend() {
                showProgress(false);
            }

            @Override
            public void onIsNeedToLogin() {
                showProgress(false);
            }
        });
    }

    /**
     * Sends the two fields joined by one space, together with a newly constructed UserInfo.
     * onError logs the message and shows the no-connection toast; the resend and login replies
     * only hide the progress.
     */
    private void sendChangeToServer() {
        showProgress(true);
        final String username = firstName.getText().toString() + " " + lastName.getText().toString();
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().changeMyProfile(
                username,
                new UserInfo(),
                new ITypedCallback<String>() {

                    @Override
                    public void onSucceed(String result) {

                        showProgress(false);
                        // On success, the stored name, the title and the user name shown by
                        // MainActivity are refreshed before the screen is left, unless it was
                        // left already.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PreferencesUtil.setName(getActivity(), firstName.getText().toString() + " " + lastName.getText().toString());
                                ((MainActivity) getActivity()).setTitle(PreferencesUtil.getName(getActivity()));
                                ((MainActivity) getActivity()).setUserName();
                                Toast.makeText(getActivity(), getResources().getString(R.string.toast_profile_save_succes), Toast.LENGTH_LONG).show();

                                Log.d("profile_fragment", firstName.getText().toString());
                                // Pops the back stack of the manager holding this fragment,
                                // returning to the previous screen once the save has succeeded.
                                getFragmentManager().popBackStack();
                            }
                        });
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("profile_fragment", errorMessage);
                                Toast.makeText(getActivity(),
                                        getString(R.string.no_internet_connections), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onIsNeedToResend() {
                        showProgress(false);
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        showProgress(false);
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.task_status, false);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.delete_menu_group, false);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
