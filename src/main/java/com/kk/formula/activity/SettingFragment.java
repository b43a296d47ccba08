/*
 * Settings screen with a drawer button and an about entry, both dispatched by view id in onClick.
 * The menu button opens the right-hand drawer only after setDrawerLayout has been called; the
 * about row starts AboutActivity.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.formula.R;

/**
 * 设置界面
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until setDrawerLayout is called; the menu button does nothing while it is null.
     */
    private DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.bar_drawer_menu_btn).setOnClickListener(this);
        view.findViewById(R.id.about_layout).setOnClickListener(this);
        return view;
    }

    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no effect.
        switch (v.getId()) {
            case R.id.bar_drawer_menu_btn:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.about_layout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
}
