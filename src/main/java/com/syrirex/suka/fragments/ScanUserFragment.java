/*
 * Lets the signed-in user pick, invite or scan a user of the role below their own: a Gudang user
 * works with distributors, an Agen user with resellers, and a Distributor user with agents.
 * onCreateView sets the labels and type for that role and starts getUsers. getUsers fills two
 * parallel lists, names in agents and ids in agentIds, whose indexes match the spinner's
 * positions. Picking a spinner entry sets selectedAgent and selectedAgentId from the same index.
 * inviteAgent appends one more user to both lists by referral code, and scanAgent passes the
 * selection and type on to ScanActivity.
 */
package com.syrirex.suka.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrirex.suka.R;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.InviteRequest;
import com.syrirex.suka.models.services.InviteResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.models.services.UsersResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScanUserFragment extends Fragment {
    TextView title;
    LinearLayout ll_invite;
    private Spinner spinnerAgents;
    private EditText editTextReferralCode;
    private Button buttonInvite, buttonScanAgent;
    /**
     * Names shown by the spinner; entry i here and entry i in agentIds describe the same user, so
     * the two lists must always be appended together.
     */
    private List<String> agents;
    private ArrayList<Integer> agentIds;
    private String selectedAgent;
    private ApiServiceHelper apiServiceHelper;
    private CompositeDisposable disposable = new CompositeDisposable();
    ArrayAdapter<String> adapter;
    /**
     * -1 means no user has been chosen yet; while it holds this value, the scan button shows a
     * toast instead of opening the scanner.
     */
    int selectedAgentId = -1;
    TextView tv_role;
    /**
     * Role name of the target group, sent with each invite and passed to ScanActivity; it stays
     * null for any role other than the three handled below.
     */
    String type;
    TextView tv_invite_role;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_user, container, false);
        title = view.findViewById(R.id.title_bar);
        ll_invite = view.findViewById(R.id.ll_invite);
        spinnerAgents = view.findViewById(R.id.spinnerAgents);
        editTextReferralCode = view.findViewById(R.id.editTextReferralCode);
        buttonInvite = view.findViewById(R.id.buttonInvite);
        buttonScanAgent = view.findViewById(R.id.buttonScanAgent);
        tv_role = view.findViewById(R.id.tv_role_choice);
        tv_invite_role = view.findViewById(R.id.invite_role);

        // With no current user, or with a role other than these three, the labels keep their
        // layout text and no user list is requested.
        UserResponse.Data currentUser = UserSession.getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getRole().equals("Gudang")) {
                title.setText("Scan Distributor");
                tv_role.setText("Pilih Distributor");
                buttonScanAgent.setText("Scan Distributor");
                tv_invite_role.setText("Undang Distributor");
                type = "Distributor";
                // getUsers runs before agents and agentIds are created below. Its result arrives
                // only through the main-thread scheduler after onCreateView has returned, so both
                // lists exist by then.
                getUsers("distributor");
            }
            if (currentUser.getRole().equals("Agen")) {
                title.setText("Scan Reseller");
                tv_role.setText("Pilih Reseller");
                buttonScanAgent.setText("Scan Reseller");
                tv_invite_role.setText("Undang Reseller");
                type = "Reseller";
                getUsers("reseller");
            }
            if (currentUser.getRole().equals("Distributor")) {
                tv_role.setText("Pilih Agen");
                tv_invite_role.setText("Undang Agen");
                type = "Agen";
                buttonScanAgent.setText("Scan Agen");
                title.setText("Scan Agen");
                getUsers("agen");
            }
        }

        agents = new ArrayList<>();
        agentIds = new ArrayList<>();

        spinnerAgents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists alike, which holds only while the spinner's adapter
                // is built over agents.
                selectedAgent = agents.get(position);
                selectedAgentId = agentIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedAgent = null;
            }
        });

        buttonInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    inviteAgent();
            }
        });

        buttonScanAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedAgentId!=-1){
                    scanAgent();
                }else{
                    Toast.makeText(getContext(), "User cannot be null", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    private void inviteAgent() {
        String referralCode = editTextReferralCode.getText().toString().trim();
        // A code that is empty or only whitespace is flagged on the field, and no request is sent.
        if (referralCode.isEmpty()) {
            editTextReferralCode.setError("Referral code is required");
            return;
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The token is null when nothing has been stored under "token"; it is passed to the
        // request as it is.
        String token = sharedPreferences.getString("token", null);

        apiServiceHelper = new ApiServiceHelper();

        InviteRequest inviteRequest = new InviteRequest(referralCode);
        // A successful invite adds the user to the backing lists and gives the spinner a new
        // adapter over them, as getUsers does, so the user can be picked at once.
        disposable.add(apiServiceHelper.inviteUser(token, type, inviteRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            InviteResponse inviteResponse = response.body();
                            agents.add(inviteResponse.getData().getName());
                            agentIds.add(inviteResponse.getData().getId());
                            spinnerAgents.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, agents));
                            // referralCode was captured before the field is cleared below, so the
                            // toast shows the code that was actually sent.
                            Toast.makeText(getActivity(), "User berhasil ditambahkan dengan kode: " + referralCode, Toast.LENGTH_SHORT).show();
                        },
                        error -> {
                            // Any failure of the request is reported to the user as the user not
                            // being found.
                            Toast.makeText(getContext(), "User tidak ditemukan", Toast.LENGTH_SHORT).show();
                        }
                )
        );

        // Runs right after the request is started and before any answer, so the field is already
        // empty while the invite is in flight.
        editTextReferralCode.setText("");
    }

    private void scanAgent() {
        Intent intent = new Intent(getContext(), ScanActivity.class);
        // ScanActivity receives the chosen user's id under targetId, the name under selected and
        // the role under type.
        intent.putExtra("targetId", selectedAgentId);
        intent.putExtra("selected",selectedAgent);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void getUsers(String jenis) {
        // jenis is the lower-case role name sent to the user list request, for example reseller
        // for an Agen user.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);

        apiServiceHelper = new ApiServiceHelper();

        disposable.add(apiServiceHelper.getUserList(token, jenis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        // Extract and display user names
                        for (UsersResponse.User user : response.body().getData()) {
                            // Entries are appended, so each further call adds its users after the
                            // names already listed.
                            agents.add(user.getName());
                            agentIds.add(user.getId());
                        }
                        spinnerAgents.setAdapter(adapter);
                        // A fresh adapter over agents makes the spinner show the new names; this
                        // local variable shadows the adapter field of the same name.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, agents);
                        spinnerAgents.setAdapter(adapter);
                    } else {
                        // Handle API error
                        Log.e("API_CALL", "Error: " + response.message());
                    }
                },
                error -> {
                    // Handle API error
                    Log.e("APICALL", "Error: " + error.getMessage());
                }
        ));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running must not call back into the views of a screen that is gone.
        disposable.clear();
    }

}
