/*
 * Runs one radar pull for PullService: it marks the service as pulling, reloads the stored failure
 * count, then passes a chain of guards (time of day, selected city, last known location, that
 * location's city) before querying. Each guard that fails logs an FFBC action with its reason and
 * ends through onPullFinished with a result code, so every return path makes exactly one
 * onPullFinished call. A 200 PullMessage response goes to handleMessage and then finishes with
 * code 0; any other response logs a query failure and finishes with code 2.
 */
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

  PullRunnable(PullService pullService)
  {
    this.pullService = pullService;
  }

  public final void run()
  {
      AppConfig.ensureInitialized();
      long now = System.currentTimeMillis();
      // Set before any guard runs, so the state changes even when the pull ends at the first
      // check.
      this.pullService.pullState = 1;
      Context context = this.pullService.getApplicationContext();
      
      try
      {
          // A missing preference parses as "0"; an unparsable value throws, the exception is
          // swallowed, and the previous pullFailedTimes is kept.
          this.pullService.pullFailedTimes = Integer.parseInt(AppConfig.getString(context, "prefs_radar_pull_failed_times", "0"));
      }
      catch (Exception e)
      {
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(now);
      // pullType is static, so it is shared across instances and tagged onto every action logged
      // below.
      PullService.pullType = PullService.getPullType(context);
      // Pull only between 9:00 and 21:00
      if ((calendar.getTime().getHours() >= 21) || (calendar.getTime().getHours() < 9))
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_OUT_OF_TIME);
        this.pullService.onPullFinished(3, calendar);
        return;
      }
      CityInfo currentCity = AppConfig.getCurrentCity(this.pullService.getApplicationContext());
      if ((currentCity == null) || (!currentCity.isAvailable()))
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_NO_CITY);
        this.pullService.onPullFinished(1, calendar);
        return;
      }
      // Uses the cached last location rather than a fresh fix.
      Location location = LocationHelper.getInstance(context).getLastLocation();
      if (location == null)
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_NO_LOCATION);
        this.pullService.onPullFinished(2, calendar);
        return;
      }
      // The raw latitude and longitude pass through the map engine first, so the city lookup and
      // every coordinate sent below use the converted position.
      Position position = MapEngine.getInstance().convertPosition(new Position(location.getLatitude(), location.getLongitude()));
      CityInfo locationCity = MapEngine.getCityInfo(MapEngine.getCityId(position));
      // This checks the city the device is in, separately from the selected city checked above;
      // the two can differ.
      if (!locationCity.isAvailable())
      {
        PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_LOCATION_CITY_UNAVAILABLE);
        this.pullService.onPullFinished(3, calendar);
        return;
      }
      DataQuery query = new DataQuery(context);
      // Both preferences default to empty, in which case the msgIds and lastsuc parameters are
      // left out.
      String messageIdList = AppConfig.getString(context, "prefs_radar_record_message_id_list", "");
      String lastSucceedTime = AppConfig.getString(context, "prefs_radar_record_last_succeed_time", "");
      query.addParameter("dty", "18");
      query.addParameter("lc", String.valueOf(locationCity.getId()));
      // x/y and lx/ly carry the same converted longitude and latitude.
      query.addParameter("x", String.valueOf(position.getLon()));
      query.addParameter("y", String.valueOf(position.getLat()));
      query.addParameter("lx", String.valueOf(position.getLon()));
      query.addParameter("ly", String.valueOf(position.getLat()));
      query.addParameter("lt", String.valueOf(location.getAccuracy()));
      if (PullService.pullType.equals(PullService.PUSH_TYPE_NETWORK))
      {
        query.addParameter("info", "networkpush");
      }
      // Ids of messages already pushed
      if (!TextUtils.isEmpty(messageIdList))
          {
            query.addParameter("msgIds", messageIdList);
          }
      // Time of the last successful pull
      if (!TextUtils.isEmpty(lastSucceedTime))
          {
            query.addParameter("lastsuc", lastSucceedTime);
          }
      // The query is bound to the selected city, while lc carries the location's city.
      query.setCityId(currentCity.getId());
      query.query();
      ModelResponse response = query.getResponse();
      int responseCode;
      // Only a non-null PullMessage reaches FFBE logging, which records its code; a code other
      // than 200 falls through to the failure path below.
      if ((response != null) && ((response instanceof PullMessage)))
      {
        responseCode = response.getResponseCode();
        PullService.actionLog.addAction("FFBE", PullService.pullType, Integer.valueOf(responseCode));
        if (responseCode == 200)
        {
          this.pullService.handleMessage(context, (PullMessage) response, calendar);
          this.pullService.onPullFinished(0, calendar);
          return;
        }
      }
      // Reached for a null response, a non-PullMessage response or a non-200 code.
      PullService.actionLog.addAction("FFBC", PullService.pullType, PullService.REASON_QUERY_FAILED);
      this.pullService.onPullFinished(2, calendar);
  }
}
