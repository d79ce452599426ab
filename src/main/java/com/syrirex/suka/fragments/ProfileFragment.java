/*
 * Shows the signed-in user's details as one multi-line text. The user is read from UserSession
 * when the view is created, so later changes show only when the view is created again. With no
 * user set, the layout is returned unchanged.
 */
package com.syrirex.suka.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrirex.suka.R;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.UserResponse;

/**
 * The signed-in user's details from the session.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        UserResponse.Data user = UserSession.getCurrentUser();
        if (user != null) {
            TextView tvProfile = view.findViewById(R.id.tvProfile);
            tvProfile.setText("Nama: " + user.getName()
                    + "\nEmail: " + user.getEmail() + (user.Is_email_verified() ? " (terverifikasi)" : " (belum diverifikasi)")
                    + "\nTelepon: " + user.getPhone()
                    + "\nAlamat: " + user.getAddress()
                    + "\nRole: " + user.getRole()
                    + "\nKode referral: " + user.getReffCode());
        }
        return view;
    }
}
