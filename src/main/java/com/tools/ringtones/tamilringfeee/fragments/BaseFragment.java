/*
 * Base for the ringtone list fragments. It stores the hosting activity as MainActivity on creation
 * and, by default, inflates the shared recycler layout. Subclasses keep their full list in items.
 */
package com.tools.ringtones.tamilringfeee.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.ringtones.tamilringfeee.MainActivity;
import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.model.Ringtone;

import java.util.List;

public class BaseFragment
  extends Fragment
{
  protected MainActivity activity;
  protected List<Ringtone> items;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This cast fails if the fragment is added to any other activity.
    this.activity = ((MainActivity)getActivity());
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_recycle, container, false);
  }
}
