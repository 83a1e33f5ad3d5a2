/*
 * Shows two switches bound to the sound and animation flags in the default SharedPreferences, both
 * read as false when unset. Each toggle is written back at once through saveState, so the stored
 * values follow the switches. The preference context comes from onAttach, which the lifecycle runs
 * before onCreateView.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valrabex.android.Activities.CustomActionBarActivity;
import com.valrabex.android.R;

public class ConfigurationFragment extends Fragment {


    /**
     * Base context of the host, saved in onAttach and used for every preference read and write
     * here.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_configuration, container, false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // One-element arrays let the anonymous listeners below update values held by final locals.
        final boolean[] sound = new boolean[1];
        sound[0] = sharedPref.getBoolean(context.getString(R.string.sound), false);
        final boolean[] animation = new boolean[1];
        animation[0] = sharedPref.getBoolean(context.getString(R.string.animation), false);

        Switch switchSound = (Switch) rootView.findViewById(R.id.sound_on_off);
        Switch switchAnimation = (Switch) rootView.findViewById(R.id.emoticons_on_off);

        // The switches are set before their listeners are attached, so loading the initial state
        // writes nothing back.
        switchAnimation.setChecked(animation[0]);
        switchSound.setChecked(sound[0]);

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sound[0] = isChecked;
                saveState(context.getString(R.string.sound), isChecked);
            }
        });

        switchAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                animation[0] = isChecked;
                saveState(context.getString(R.string.animation), isChecked);
            }
        });

        return rootView;
    }

    /**
     * Stores one boolean under the given key. apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private void saveState(String name, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name,state);
        editor.apply();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getBaseContext();

    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        // Marks the configuration item in the menu fragment found by tag. The host must be a
        // CustomActionBarActivity; its refresh button is hidden here.
        MenuContentFragment content = (MenuContentFragment ) fm.findFragmentByTag(getString(R.string.custom_menu_fragment));
        content.setArguments(getString(R.string.fragment_configuration));
        content.setSelectedItem();
        CustomActionBarActivity a = (CustomActionBarActivity) getActivity();
        a.setRefreshVisibility(View.GONE);
    }
}
