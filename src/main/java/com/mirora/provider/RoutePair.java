/*
 * Pairs a start and an end map item for a route, with a key and an equality test that both go by
 * the two item names only.
 */
package com.mirora.provider;

import com.mirora.model.MapItem;

public final class RoutePair
{
  public MapItem from;
  long lastTime;
  public MapItem to;
  
  public RoutePair(MapItem from, MapItem to)
  {
    this.from = from;
    this.to = to;
    // Starts at -1 until code in this package sets it, since the field is package-private.
    this.lastTime = -1L;
  }
  
  public final String getKey()
  {
    // Names A and B give the key "A→B".
    return this.from.getName() + "→" + this.to.getName();
  }
  
  public final long getLastTime()
  {
    return this.lastTime;
  }
  
  @Override
  public final boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if ((object instanceof RoutePair))
    {
      RoutePair pair = (RoutePair)object;
      // Items are compared by name, so pairs built from different item objects with the same names
      // are equal.
      if ((this.from.getName().equals(pair.from.getName())) && (this.to.getName().equals(pair.to.getName()))) {
        return true;
      }
    }
    return false;
  }
}
