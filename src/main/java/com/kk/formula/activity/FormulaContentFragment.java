/*
 * Home screen where the user picks a subject and a learning phase. onCreateView routes the drawer
 * button, three subject buttons and the phase row to onClick, and shows the phase stored in
 * SettingStore. A subject click opens ChapterCatalogActivity with the stored phase and a subject
 * id. A phase click opens LearnPhaseDialog, and the chosen phase is saved back to SettingStore and
 * shown. The menu button works only after setDrawerLayout has been called.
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
import android.widget.TextView;

import com.kk.formula.R;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.view.LearnPhaseDialog;

/**
 * 公式首页：选择学科和学段
 */
public class FormulaContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until setDrawerLayout is called; while null the menu button does nothing.
     */
    private DrawerLayout drawerLayout;
    private TextView learnPhaseText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_formula_main, container, false);
        view.findViewById(R.id.bar_drawer_menu_btn).setOnClickListener(this);
        view.findViewById(R.id.select_math_btn).setOnClickListener(this);
        view.findViewById(R.id.select_physical_btn).setOnClickListener(this);
        view.findViewById(R.id.select_chemistry_btn).setOnClickListener(this);
        view.findViewById(R.id.learn_phase_layout).setOnClickListener(this);
        // Must be assigned before showLearnPhase runs on the next line, since that method writes
        // to it.
        learnPhaseText = (TextView) view.findViewById(R.id.learn_phase_selected_text);
        showLearnPhase(SettingStore.getLearnPhase(getActivity()));
        return view;
    }

    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_drawer_menu_btn:
                if (drawerLayout != null) {
                    // DrawerLayout.openDrawer throws IllegalArgumentException if no drawer view
                    // has this gravity, so the drawer in the layout must sit on the right edge.
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.select_math_btn:
                // Subject ids handed on: 1 for math, 2 for physics, 3 for chemistry.
                openCatalog(1);
                break;
            case R.id.select_physical_btn:
                openCatalog(2);
                break;
            case R.id.select_chemistry_btn:
                openCatalog(3);
                break;
            case R.id.learn_phase_layout:
                showLearnPhaseDialog();
                break;
        }
    }

    private void openCatalog(int subjectId) {
        Intent intent = new Intent(getActivity(), ChapterCatalogActivity.class);
        // The phase is read from SettingStore at click time, so a choice just made in the dialog
        // applies without recreating the fragment; it travels as param_summary_id.
        intent.putExtra("param_summary_id", SettingStore.getLearnPhase(getActivity()));
        intent.putExtra("param_subject_id", subjectId);
        startActivity(intent);
    }

    private void showLearnPhaseDialog() {
        LearnPhaseDialog dialog = new LearnPhaseDialog(getActivity());
        // Preselects the stored phase so the dialog opens on the current choice.
        dialog.setSelectedPhase(SettingStore.getLearnPhase(getActivity()));
        dialog.setListener(new LearnPhaseDialog.PhaseListener() {
            @Override
            public void onPhaseSelected(int phase) {
                // Saved before it is shown, so the next openCatalog call reads the new phase.
                SettingStore.setLearnPhase(getActivity(), phase);
                showLearnPhase(phase);
            }
        });
        dialog.show();
    }

    /**
     * Phase 2 shows junior, phase 3 senior; other values leave the text as it is.
     */
    private void showLearnPhase(int phase) {
        if (phase == 2) {
            learnPhaseText.setText(R.string.junior_text);
        } else if (phase == 3) {
            learnPhaseText.setText(R.string.senior_text);
        }
    }
}
