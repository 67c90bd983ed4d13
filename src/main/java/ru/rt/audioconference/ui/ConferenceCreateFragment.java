/*
 * Shows the entry screen for creating a conference and opens the first creation step from either
 * its button or the action bar add item. On tablets the button shows that step as a dialog, while
 * the add item and the phone button replace the main container and push onto the back stack. While
 * started it keeps the activity's network timer running, and on tablets it switches the activity
 * to a single pane.
 */
package ru.rt.audioconference.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.util.LogUtils;

public class ConferenceCreateFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = LogUtils.makeLogTag(ConferenceCreateFragment.class);

	static ConferenceCreateFragment newInstance() {
		ConferenceCreateFragment f = new ConferenceCreateFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).startNetworkTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		((MainActivity) getActivity()).stopNetworkTimer();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (App.getInstance().isTablet()) {
			MainActivity mainActivity = ((MainActivity) getActivity());
			mainActivity.setSinglePaneLayout();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// On tablets the menu is cleared so only the ab_create action view remains.
		if (App.getInstance().isTablet())
			menu.clear();

		inflater.inflate(R.menu.ab_create, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		View actionViewConf = MenuItemCompat.getActionView(menu.findItem(R.id.item));

		View showMenuView = actionViewConf.findViewById(R.id.action_menu);
		// The menu and add views may be absent from the action view layout, hence the null checks.
		if (showMenuView != null)
			showMenuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).toggleMenu();
				}
			});

		View addForm = actionViewConf.findViewById(R.id.action_add);
		if (addForm != null)
			addForm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Adding to the back stack lets Back return to this screen from step one.
					getFragmentManager().beginTransaction()
							.replace(R.id.fragment_main, CreateStep1Fragment.newInstance())
							.addToBackStack(CreateStep1Fragment.TAG).commit();
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_create, container, false);

		view.findViewById(R.id.create_c).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (App.getInstance().isTablet()) {
			// Passes no arguments to step one, which starts a new conference from empty fields.
			DialogFragmentContainer fragment = DialogFragmentContainer.newInstance(CreateStep1Fragment.class,
					CreateStep1Fragment.TAG, null);
			fragment.show(getFragmentManager(), "dialogFragmentStep");
		} else {
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_main, CreateStep1Fragment.newInstance())
					.addToBackStack(CreateStep1Fragment.TAG).commit();
		}
	}

}
