/*
 * Builds the home dashboard from the session user and one network request. onCreateView binds the
 * views and wires buttons that open other activities. It then fills the balance, names and
 * referral code from the session user and hides sections according to that user's role. Last, it
 * starts the request for the per-role counts and sets the email verification section. The request
 * is held in a CompositeDisposable that is cleared when the view is destroyed. onResume reads the
 * session again so that the balance, welcome text and code are up to date.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syrirex.suka.R;
import com.syrirex.suka.activity.ClaimPointsActivity;
import com.syrirex.suka.activity.ReferralInfoActivity;
import com.syrirex.suka.activity.RewardPointsHistoryActivity;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.activity.TreeViewActivity;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.DashboardResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class DashboardFragment extends Fragment {

    /**
     * All of these are bound in onCreateView. The count_* views are filled only by the dashboard
     * response, and each more_* view opens the tree view for one role.
     */
    TextView saldo_amount, reff_code, count_agent, more_agent, count_warehouse, count_reseller,more_reseller;
    TextView count_distributor, more_distributor, more_warehouse, logged_as, welcome_txt,tv_listreward;
    RelativeLayout balance;
    LinearLayout emailVerificationSection;
    LinearLayout ll_warehouse, ll_agent, ll_distributor,ll_reseller;
    Button btn_referral;
    ImageButton scanMe;
    Button btn_penarikan,btnVerifyEmail;
    /**
     * Holds the dashboard request so that onDestroyView can cancel it before its callback writes
     * to views that are gone.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;
    /**
     * The session user as read at view creation. checkEmailVerificationStatus reads this field,
     * while onResume reads the session into its own local variable and leaves this field
     * unchanged.
     */
    UserResponse.Data currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        saldo_amount = root.findViewById(R.id.saldo_amount);

        // Created before fetchDashboard runs at the end of onCreateView, which needs it.
        apiServiceHelper = new ApiServiceHelper();

        // Initialize the views
        reff_code = root.findViewById(R.id.username);
        balance = root.findViewById(R.id.balance);

        btn_referral = root.findViewById(R.id.btn_referral_info);
        btn_referral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to ReferralInfoActivity
                Intent intent = new Intent(getActivity(), ReferralInfoActivity.class);
                startActivity(intent);
            }
        });

        emailVerificationSection = root.findViewById(R.id.email_verification_section);

        // Inisialisasi Button
        btnVerifyEmail = root.findViewById(R.id.btnVerifyEmail);
        // The root view is passed so that the NavController can be found from this fragment's view
        // tree.
        btnVerifyEmail.setOnClickListener(view -> {
            navigateToProfileFragment(root);
        });

        logged_as = root.findViewById(R.id.logged_in_as);
        welcome_txt = root.findViewById(R.id.welcome_text);
        count_agent = root.findViewById(R.id.count_agent);
        count_warehouse = root.findViewById(R.id.count_warehouse);
        count_distributor = root.findViewById(R.id.count_distributor);
        count_reseller = root.findViewById(R.id.count_reseller);
        ll_warehouse = root.findViewById(R.id.ll_warehouse);
        ll_distributor = root.findViewById(R.id.ll_distributor);
        ll_agent = root.findViewById(R.id.ll_agent);
        scanMe = root.findViewById(R.id.scan_me);
        more_agent = root.findViewById(R.id.more_agent);
        more_distributor = root.findViewById(R.id.more_distributor);
        more_reseller = root.findViewById(R.id.more_reseller);
        more_warehouse = root.findViewById(R.id.more_warehouse);

        btn_penarikan = root.findViewById(R.id.btn_penarikan);
        btn_penarikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClaimPointsActivity.class);
                startActivity(intent);
            }
        });

        // Each more_* link passes a "role" extra. The four values Gudang, Distributor, Reseller
        // and Agen are the same strings the role checks below compare against.
        more_warehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TreeViewActivity.class);
                intent.putExtra("role", "Gudang");
                startActivity(intent);
            }
        });

        more_distributor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TreeViewActivity.class);
                intent.putExtra("role", "Distributor");
                startActivity(intent);
            }
        });

        more_reseller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TreeViewActivity.class);
                intent.putExtra("role", "Reseller");
                startActivity(intent);
            }
        });

        more_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TreeViewActivity.class);
                intent.putExtra("role", "Agen");
                startActivity(intent);
            }
        });

        ll_reseller = root.findViewById(R.id.ll_reseller);

        // Get the current user data from the session
        currentUser = UserSession.getCurrentUser();
        // Without a session user, the texts and the visibility of every section stay as the layout
        // defines them.
        if (currentUser != null) {
            // Set balance and referral code
            saldo_amount.setText(currentUser.getTotalPoints() + "");

            welcome_txt.setText("Selamat datang, " + currentUser.getName());
            logged_as.setText("Hai, " + currentUser.getName());
            reff_code.setText("Kode Anda: " + currentUser.getReffCode());

            // Admin and warehouse see the scan button instead of the balance; other roles have no scan button
           if(currentUser.getRole().equals("Admin") || currentUser.getRole().equals("Gudang")){
                balance.setVisibility(View.GONE);
                scanMe.setVisibility(View.VISIBLE);
            }else{
                scanMe.setVisibility(View.GONE);
            }

            if(currentUser.getRole().equals("Distributor")){

                ll_distributor.setVisibility(View.GONE);
                ll_warehouse.setVisibility(View.GONE);
                ll_reseller.setVisibility(View.GONE);
            }

            if(currentUser.getRole().equals("Agen")){
                ll_distributor.setVisibility(View.GONE);
                ll_warehouse.setVisibility(View.GONE);
                ll_agent.setVisibility(View.GONE);
            }

            if(currentUser.getRole().equals("Reseller")){
                ll_distributor.setVisibility(View.GONE);
                ll_warehouse.setVisibility(View.GONE);
                ll_reseller.setVisibility(View.GONE);
                ll_agent.setVisibility(View.GONE);

            }
        }

        // The listener is attached for every role, but the button can only be seen and tapped
        // where the role check above made it visible.
        scanMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to ScanActivity in admin scan mode
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // The scanAdmin flag tells ScanActivity it was opened from the dashboard's admin
                // scan button.
                intent.putExtra("scanAdmin",true);
                startActivity(intent);
            }
        });

        // Called after all count views are bound, because the response callback writes to them.
        fetchDashboard();



        tv_listreward = root.findViewById(R.id.listreward);
        tv_listreward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RewardPointsHistoryActivity.class);
                startActivity(intent);
            }
        });


        // Must run after currentUser is assigned above, since the section's visibility is decided
        // from that field.
        checkEmailVerificationStatus();

        return root;
    }

    private void fetchDashboard() {
        // The token is read from the "MyPrefs" store and is null when none was saved. It is passed
        // on unchanged.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);
        disposable.add(apiServiceHelper.getDashboard(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            DashboardResponse dashboardResponse = response.body();
                            if (dashboardResponse != null && dashboardResponse.getData() != null) {
                                count_reseller.setText(""+dashboardResponse.getData().getTotalSellers());
                                count_warehouse.setText(""+dashboardResponse.getData().getTotalWarehouse());
                                count_agent.setText(""+dashboardResponse.getData().getTotalAgent());
                                count_distributor.setText(""+dashboardResponse.getData().getTotalDistributor());

                            }
                        },
                        error -> {
                            Log.e("ProductListFragment", "Error fetching data: " + error.getMessage());
                        }
                ));
    }

    private void checkEmailVerificationStatus() {
        // Reads the user captured in onCreateView, so the section matches the session as it was
        // when the view was created; without a session user the section stays hidden.
        if (currentUser != null && !currentUser.Is_email_verified()) {
            // Jika email belum diverifikasi, tampilkan bagian verifikasi
            emailVerificationSection.setVisibility(View.VISIBLE);
        } else {
            // Jika email sudah diverifikasi, sembunyikan bagian verifikasi
            emailVerificationSection.setVisibility(View.GONE);
        }
    }

    private void navigateToProfileFragment(View view) {
        // Navigasi ke ProfileFragment (ke/profil)
        NavController navController = Navigation.findNavController(view);
        // After navigating, the bottom navigation item is selected as well, so the highlighted tab
        // matches the profile destination.
        navController.navigate(R.id.navigation_profile);

        // Update BottomNavigationView untuk mencerminkan navigasi ke ProfileFragment
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
        bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dashboard request is made again when the view is created again.
        disposable.clear();
    }

    @Override
    public void onResume() {
        // Only the balance, welcome text and referral code are refreshed here. The "Hai" line, the
        // role-based visibility and the email section keep the values set when the view was
        // created.
        super.onResume();

        // Mengambil data terbaru dari sesi pengguna
        UserResponse.Data currentUser = UserSession.getCurrentUser();
        if (currentUser != null) {
            // Memperbarui tampilan dengan data terbaru
            saldo_amount.setText(currentUser.getTotalPoints() + "");
            welcome_txt.setText("Selamat datang, " + currentUser.getName());
            reff_code.setText("Kode Anda: " + currentUser.getReffCode());
        }
    }


}
