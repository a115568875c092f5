/*
 * Shows a fixed invite screen by inflating fragment_send_star_invite without attaching it to the
 * container; it holds no state or logic.
 */
package com.fenrirel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrirel.fenrirel.R;

public class SendStarInviteFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_send_star_invite, container, false);
	}
}
