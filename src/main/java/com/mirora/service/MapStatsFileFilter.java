/*
 * A file filter that accepts every file it is given and keeps the MapStatsService it was built
 * with.
 */
package com.mirora.service;

import java.io.File;
import java.io.FileFilter;

final class MapStatsFileFilter implements FileFilter {
    
    final MapStatsService statsService;

    MapStatsFileFilter(MapStatsService service) {
        this.statsService = service;
    }

    @Override
    public boolean accept(File file) {
        return true;
    }

}
