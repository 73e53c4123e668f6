/*
 * Wraps MIDP record stores behind static methods keyed by store name, keeping each opened
 * RecordStore in one shared Hashtable. openStore must come before the record methods, which throw
 * IllegalArgumentException for a name not in the table; closeStore and deleteStore remove entries.
 * RMS exceptions are swallowed and reported as false, 0 or null.
 */
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录集帮助类
 */
public final class RecordStoreManager {
    
    private RecordStoreManager(){}
    
    /**
     * Name to open RecordStore; an entry exists exactly while this class holds the store open.
     */
    private static Hashtable stores = new Hashtable();
    
    /**
     * An open store is closed first because RMS refuses to delete a store that is still open;
     * returns false if deletion throws, e.g. for a name that does not exist.
     */
    public static boolean deleteStore(String rsName)
    {
        checkStoreName(rsName);
        if (stores.containsKey(rsName))
        {
            new StringBuffer().append("记录集［").append(rsName).append("］尚未被关闭！").toString();
            closeStore(rsName);
        }
        try
        {
            RecordStore.deleteRecordStore(rsName);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    public static boolean openStore(String rsName)
    {
        return openOrCreate(rsName, true);
    }
    
    /**
     * A name already in the table returns true without reopening; otherwise the store is opened
     * and created if absent, and a failure returns false with nothing cached.
     */
    private static boolean openOrCreate(String rsName, boolean create)
    {
        checkStoreName(rsName);
        if (stores.containsKey(rsName))
        {
            new StringBuffer().append("记录集［").append(rsName).append("］已经打开过了！").toString();
            return true;
        }
        try
        {
            RecordStore rs = RecordStore.openRecordStore(rsName, true);
            stores.put(rsName,rs);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    private static void checkStoreName(String rsName)
    {
        // RMS store names are limited to 32 characters, so longer names fail here before any RMS
        // call.
        if (rsName.length() > 32)
        {
            String err = "记录集名称不能大于32个字符！［" + rsName + "］";
            throw new IllegalArgumentException(err);
        }
    }
    
    /**
     * Returns true even when the name was never opened; false only if closing throws, in which
     * case the entry stays in the table.
     */
    public static boolean closeStore(String rsName)
    {
        checkStoreName(rsName);
        try
        { 
            if (stores.containsKey(rsName))
            {
                RecordStore rs = (RecordStore) stores.get(rsName);
                rs.closeRecordStore();
                stores.remove(rsName);
            }
            else
            {
               new StringBuffer().append("记录集［").append(rsName).append("］还没有被打开！").toString();
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    // 要求记录集被打开
    
    public static int getRecordCount(String rsName)
    {
        checkStoreName(rsName);
        checkStoreOpen(rsName);
        try
        {
            RecordStore rs = (RecordStore) stores.get(rsName);
            return rs.getNumRecords();
        }
        catch (RecordStoreNotOpenException e)
        {
        }
        return 0;
    }
    
    private static void checkStoreOpen(String rsName)
    {
        if (!stores.containsKey(rsName))
        {
            throw new IllegalArgumentException("记录集［" + rsName + "］还没有被打开！");
        }
    }
   
    /**
     * Returns the new record id, or 0 on failure, which cannot be confused with a real id since
     * RMS ids start at 1.
     */
    public static int addRecord(String rsName, byte[] data)
    {
        checkStoreName(rsName);
        checkStoreOpen(rsName);
        try
        {
            RecordStore rs = (RecordStore) stores.get(rsName);
            int recordID = rs.addRecord(data, 0, data.length);
            return recordID;
        }
        catch (RecordStoreException e)
        {
        }
        return 0;
    }

    /**
     * Returns null when the id is absent or reading fails.
     */
    public static byte[] getRecord(String rsName, int recordID)
    {
        checkStoreName(rsName);
        checkStoreOpen(rsName);
        try
        {
            RecordStore rs = (RecordStore) stores.get(rsName);
            byte[] data = rs.getRecord(recordID);
            return data;
        }
        catch (RecordStoreException e)
        {
        }
        return null;
    }

    /**
     * Overwrites an existing record; false if the id is absent or the write fails.
     */
    public static boolean setRecord(String rsName, int recordID, byte[] data)
    {
        checkStoreName(rsName);
        checkStoreOpen(rsName);
        try
        {
            RecordStore rs = (RecordStore) stores.get(rsName);
            rs.setRecord(recordID, data, 0, data.length);
            return true;
        }
        catch (RecordStoreException e)
        {
        }
        return false;
    }
}
