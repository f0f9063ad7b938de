package com.mirora.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.util.DialogUtil;

final class NetworkStateReceiver extends BroadcastReceiver
{
  final TKNetworkService networkService;

  private NetworkStateReceiver(TKNetworkService paramTKNetworkService)
  {
    this.networkService = paramTKNetworkService;
  }

  /**
   * Overwrites the stored state on every broadcast received.
   */
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    this.networkService.networkState = DialogUtil.checkNetworkState(paramContext);
  }

  /**
   * The byte argument is ignored; this only exposes the private constructor.
   */
  NetworkStateReceiver(TKNetworkService paramTKNetworkService, byte paramByte)
  {
    this(paramTKNetworkService);
  }
}
