/*
 * A broadcast receiver that, on each broadcast, recomputes the network state from the receiving
 * context and stores it on the TKNetworkService it was built with.
 */
package com.mirora.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.util.DialogUtil;

final class NetworkStateReceiver extends BroadcastReceiver
{
  final TKNetworkService networkService;

  NetworkStateReceiver(TKNetworkService networkService)
  {
    this.networkService = networkService;
  }

  public final void onReceive(Context context, Intent intent)
  {
    this.networkService.networkState = DialogUtil.checkNetworkState(context);
  }
}
