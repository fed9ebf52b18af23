/*
 * Inflates the main menu and wires its four tiles and the guide button so that a tap hands one
 * fixed page address, read from string resources, to the host activity. The host is captured in
 * onAttach and must implement OnMainMenuFragmentInteractionListener, or attaching fails with a
 * ClassCastException naming the activity; onDetach drops the reference again.
 */
package com.dk.schultz.ug.droid;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main menu: four tiles and the guide button. A tap asks the host activity for the page of
 * the drawer section that it stands for.
 * <p/>
 * Use the {@link com.dk.schultz.ug.droid.MainMenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainMenuFragment extends Fragment {

    private OnMainMenuFragmentInteractionListener mListener;

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    public MainMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // Tiles one to four ask for the pages of drawer sections two to five and the guide button
        // for section six, so no button here stands for drawer position 0.
        requestUrlOnClick(view, R.id.main_button_1, R.string.url_section2);
        requestUrlOnClick(view, R.id.main_button_2, R.string.url_section3);
        requestUrlOnClick(view, R.id.main_button_3, R.string.url_section4);
        requestUrlOnClick(view, R.id.main_button_4, R.string.url_section5);
        requestUrlOnClick(view, R.id.guide_button, R.string.url_section6);

        return view;
    }

    /**
     * Only the resource id is captured; getString runs at tap time, so the address comes from the
     * resources current when the button is pressed.
     */
    private void requestUrlOnClick(View view, int buttonId, final int urlStringId) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onURLRequest(getString(urlStringId));
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMainMenuFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMainMenuFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to an activity it no longer
        // belongs to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMainMenuFragmentInteractionListener {
        public void onURLRequest(String urlString);
    }
}
