/*
 * Turns the home screen's four cards into launchers for other screens. onCreateView inflates the
 * layout, finds each card and gives it a click listener that builds an Intent and posts the
 * startActivity call through one shared Handler 200 ms later. onDestroyView clears every start
 * still waiting on that Handler.
 */
package com.tallafen.englishlearninglounge.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallafen.englishlearninglounge.LevelActivity;
import com.tallafen.englishlearninglounge.ProgressActivity;
import com.tallafen.englishlearninglounge.PurchaseActivity;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.TestDetailsActivity;

public final class HomeFragment extends Fragment {
    private CardView statisticsCard, purchaseCard, progressCard, levelTestCard;
    /**
     * Created with the fragment, so it posts to that thread's looper. All four cards share it,
     * which lets onDestroyView cancel every pending start with a single call.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root_view = inflater.inflate(R.layout.fragment_my_app, container, false);
        statisticsCard = (CardView) root_view.findViewById(R.id.layout_statistics);
        purchaseCard = (CardView) root_view.findViewById(R.id.layout_purchase);
        progressCard = (CardView) root_view.findViewById(R.id.layout_progress);
        levelTestCard = (CardView) root_view.findViewById(R.id.layout_level_test);

        statisticsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built at tap time, but the start runs 200 ms later. A second tap
                // inside that window posts a second start, because nothing here blocks repeats.
                final Intent intent = new Intent(getActivity(), LevelActivity.class);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 200);
            }
        });

        purchaseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 200);
            }
        });

        levelTestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five keys are filled with fixed values, so every tap on this card opens the
                // same test with unit number 0.
                Bundle bundle = new Bundle();
                bundle.putString("question_type", "Level Test");
                bundle.putString("test_type", "level_test");
                bundle.putString("level_name", "Level Test");
                bundle.putString("unit_name", "Level Test");
                bundle.putInt("unit_no", 0);

                final Intent intent = new Intent(getActivity(), TestDetailsActivity.class);
                intent.putExtras(bundle);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 200);
            }
        });

        progressCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), ProgressActivity.class);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 200);
            }
        });

        return root_view;
    }

    @Override
    public void onDestroyView() {
        // The view goes first, then the handler queue is emptied; pending starts for any of the
        // four cards are dropped together.
        super.onDestroyView();
        // A card's start still waiting when the fragment goes would start from a detached fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
