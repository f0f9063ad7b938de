package com.mirora.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.mirora.android.location.Position;
import com.mirora.AppConfig;
import com.mirora.map.CityInfo;
import com.mirora.map.MapEngine;
import com.mirora.model.DataQuery;
import com.mirora.model.PullMessage;
import com.mirora.android.location.LocationHelper;
import com.mirora.model.ModelResponse;

import java.util.Calendar;

final class PullRunnable
  implements Runnable
{
  final PullService pullService;

  PullRunnable(PullService paramPullService)
  {
    this.pullService = paramPullService;
  }

  /**
   * Every path ends in exactly one onPullFinished call: 0 success, 1 no current city, 2 no
   * location or failed query, 3 outside hours or location city unavailable.
   */
  public final void run()
  {
      AppConfig.ensureInitialized();
      long l = System.currentTimeMillis();
      // Marks the pull as running before any early exit.
      this.pullService.pullState = 1;
      Context localContext = this.pullService.getApplicationContext();
      
      try
      {
          // An unparsable stored count leaves the previous pullFailedTimes unchanged.
          String str = AppConfig.getString(localContext, "prefs_radar_pull_failed_times", "0");
          this.pullService.pullFailedTimes = Integer.parseInt(str);
      }
      catch (Exception localException2)
      {
      }
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTimeInMillis(l);
      // Read once here so every action logged below carries the same pull type.
      PullService.pullType = PullService.getPullType(localContext);
      // Pull only between 9:00 and 21:00
      if ((localCalendar.getTime().getHours() >= 21) || (localCalendar.getTime().getHours() < 9))
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_OUT_OF_TIME);
        this.pullService.onPullFinished(3, localCalendar);
        return;
      }
      CityInfo localCityInfo = AppConfig.getCurrentCity(this.pullService.getApplicationContext());
      if ((localCityInfo == null) || (!localCityInfo.isAvailable()))
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_NO_CITY);
        this.pullService.onPullFinished(1, localCalendar);
        return;
      }
      Location localLocation = LocationHelper.getInstance(localContext).getLastLocation();
      if (localLocation == null)
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_NO_LOCATION);
        this.pullService.onPullFinished(2, localCalendar);
        return;
      }
      // Raw location coordinates go through the map engine before the city lookup, so x, y, lx and
      // ly are the converted values.
      Position localPosition = MapEngine.getInstance().convertPosition(new Position(localLocation.getLatitude(), localLocation.getLongitude()));
      CityInfo localCityInfo2 = MapEngine.getCityInfo(MapEngine.getCityId(localPosition));
      if (!localCityInfo2.isAvailable())
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_LOCATION_CITY_UNAVAILABLE);
        this.pullService.onPullFinished(3, localCalendar);
        return;
      }
      DataQuery localDataQuery = new DataQuery(localContext);
      String messageIdList = AppConfig.getString(localContext, "prefs_radar_record_message_id_list", "");
      String str2 = AppConfig.getString(localContext, "prefs_radar_record_last_succeed_time", "");
      localDataQuery.addParameter("dty", "18");
      // lc is the city at the location, while setCityId below uses the current city; the two can
      // differ.
      localDataQuery.addParameter("lc", String.valueOf(localCityInfo2.getId()));
      localDataQuery.addParameter("x", String.valueOf(localPosition.getLon()));
      localDataQuery.addParameter("y", String.valueOf(localPosition.getLat()));
      localDataQuery.addParameter("lx", String.valueOf(localPosition.getLon()));
      localDataQuery.addParameter("ly", String.valueOf(localPosition.getLat()));
      localDataQuery.addParameter("lt", String.valueOf(localLocation.getAccuracy()));
      if (PullService.pullType.equals(PullService.PUSH_TYPE_NETWORK))
      {
        localDataQuery.addParameter("info", "networkpush");
      }
      // Ids of messages already pushed
      if (!TextUtils.isEmpty(messageIdList))
          {
            localDataQuery.addParameter("msgIds", messageIdList);
          }
      // Time of the last successful pull
      if (!TextUtils.isEmpty(str2))
          {
            localDataQuery.addParameter("lastsuc", str2);
          }
      localDataQuery.setCityId(localCityInfo.getId());
      localDataQuery.query();
      ModelResponse localResponse = localDataQuery.getResponse();
      int i;
      // A null response, a non-PullMessage response or any code other than 200 falls through to
      // the query-failed path.
      if ((localResponse != null) && ((localResponse instanceof PullMessage)))
      {
        i = localResponse.getResponseCode();
        // The response code is logged before success is checked, so failed codes are recorded too.
        PullService.actionLog.addAction("FFBE", PullService.pullType, Integer.valueOf(i));
        if (i == 200)
        {
          PullMessage localPullMessage = (PullMessage)localResponse;
          this.pullService.handleMessage(localContext, localPullMessage, localCalendar);
          // Messages are handled before the pull is reported finished.
          this.pullService.onPullFinished(0, localCalendar);
          return;
        }
      }
      PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_QUERY_FAILED);
      this.pullService.onPullFinished(2, localCalendar);
  }
}
