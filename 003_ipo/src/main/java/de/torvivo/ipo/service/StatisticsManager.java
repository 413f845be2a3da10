package de.torvivo.ipo.service;

import de.torvivo.ipo.core.util.IncrementTransformer;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoStatistics;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Buffers counter increments in memory and caches reads, both keyed "CATEGORY:objectId". All
 * public access is synchronized on the instance.
 */
public class StatisticsManager
{
    Log log = LogFactory.getLog(StatisticsManager.class);

    static class TimedValue
    {
        long time;
        String value;
    }
    
    IpoDao ipoDao;
    HashMap increments = new HashMap();
    HashMap values = new HashMap();
    long lastWrite = new Date().getTime();

    public long getReadInterval()
    {
        return readInterval;
    }

    public void setReadInterval(long readInterval)
    {
        this.readInterval = readInterval;
    }

    public long getWriteInterval()
    {
        return writeInterval;
    }

    public void setWriteInterval(long writeInterval)
    {
        this.writeInterval = writeInterval;
    }

    // = 1 Minute
    long writeInterval = 60000;
    /**
     * Both intervals are in milliseconds.
     */
    long readInterval = 60000;

    public IpoDao getIpoDao()
    {
        return ipoDao;
    }

    public void setIpoDao(IpoDao ipoDao)
    {
        this.ipoDao = ipoDao;
    }

    /**
     * increment the counter at category for objectId with value 'by'
     * if the last write is more than writeInterval ago, the collected increments
     * are written to the database, otherwise the increment is only collected
     * 
     * @param category
     * @param objectId
     * @param by
     */
    public synchronized void increment(IpoDao.E_StatisticsCategory category,
            Long objectId, int by)
    {
        String key = category.name() + ":" + objectId;
        if (increments.containsKey(key))
        {
            int value = ((Integer) increments.get(key)).intValue();
            value += by;
            increments.put(key, new Integer(value));
        }
        else
        {
            increments.put(key, new Integer(by));
        }
        long now = new Date().getTime();
        // Flushing only happens inside increment, so buffered counts wait for a later increment
        // after the interval has passed.
        if (now - lastWrite > writeInterval)
        {
            writeIncrements();
            lastWrite = now;
        }
    }

    /**
     * get the statistics item at the category for the objectId in the database
     * at most readInterval msec ago the same value is returned otherwise is the
     * item read from the database
     * 
     * @param category
     * @param objectId
     * @return value of the statistics item as string
     */
    public synchronized String get(IpoDao.E_StatisticsCategory category, Long objectId)
    {
        String key = category.name() + ":" + objectId;
        long now = new Date().getTime();
        TimedValue tv = null;
        if (values.containsKey(key))
        {
            tv = (TimedValue) values.get(key);
            // A cached value is reused while it is younger than readInterval. It never includes
            // increments that have not been flushed yet.
            if (now - tv.time < readInterval)
                return tv.value;
        }
        else
        {
            tv = new TimedValue();
            values.put(key, tv);
        }
        tv.time = now;
        IpoStatistics istat = getIpoDao()
                .getStatisticsByCategoryAndObjectId(category, objectId);
        if (istat != null)
            tv.value = istat.getItem();
        else
            tv.value = "0";
        return tv.value;
    }

    private void writeIncrements()
    {
        Set keys = increments.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            try
            {
                // A key such as "NAME:42" splits into the category name and id 42. A null objectId
                // gives "NAME:null", which fails to parse and is only logged.
                if (key.indexOf(":") > 0)
                {
                    String[] parts = key.split(":");
                    String category = parts[0];
                    Long oid = new Long(parts[1]);
                    int value = ((Integer) increments.get(key)).intValue();
                    getIpoDao().setStatistics(
                            IpoDao.E_StatisticsCategory.valueOf(category), oid,
                            new IncrementTransformer(value));
                }
            }
            catch (Exception ex)
            {
                log.error("Unable to increment for " + key + " by "
                        + increments.get(key));
            }
        }
        // The whole buffer is cleared, including keys whose write failed, so those counts are
        // dropped.
        increments.clear();
    }
}
