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

/**
 * Shared base for the list fragments; subclasses read activity and items.
 */
public class BaseFragment
  extends Fragment
{
  protected MainActivity activity;
  protected List<Ringtone> items;

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Throws ClassCastException if attached to any activity other than MainActivity.
    this.activity = ((MainActivity)getActivity());
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.fragment_recycle, paramViewGroup, false);
  }
}
