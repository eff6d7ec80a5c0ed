/*
 * Holds one alarm's settings and runtime state, together with its WakeUp, ChillOut and SleepMode
 * parts. It converts the alarm between a database cursor row, a Parcel, a byte array and
 * ContentValues. The Parcel constructor and writeToParcel must list fields in the same order, and
 * each part reads and writes its own slice of the same row or parcel right after the alarm's own
 * fields. getChangedValues diffs two instances to build a partial update, and the time helpers
 * turn the stored hour and minute into a concrete Time.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.ClockStyle;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class Alarm implements Parcelable
{
    public static final Parcelable.Creator<Alarm> CREATOR = new AlarmCreator();
    
    public  final WakeUp wakeUp;
    public final ChillOut chillOut;
    public final SleepMode sleepMode;
    
    public long id;
    public long sleepRecordId;
    public AlarmStatus state;
    public int hour;
    public int minutes;
    public ClockStyle currentWatch;
    /**
     * Both Time fields are final: constructors allocate them and copy values in with set, so their
     * contents can change but the references never do.
     */
    public final Time dateStarted;
    public final Time dateSnoozed;
    
    /**
     * Reads the row the cursor is positioned on, using columns prefixed with alarm_.
     * getColumnIndexOrThrow throws IllegalArgumentException if a required column is absent. The
     * ANALOG default is then replaced by the value read from the cursor.
     */
    public Alarm (Cursor cursor)
    {
        this.currentWatch = ClockStyle.ANALOG;
        dateStarted = new Time();
        dateSnoozed = new Time();
        
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("alarm__id"));
        this.sleepRecordId = cursor.getLong(cursor.getColumnIndexOrThrow("alarm_sleep_record_id"));
        this.state = CursorHelper.getEnumByName(cursor, "alarm_state", AlarmStatus.values());
        this.hour = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_hour"));
        this.minutes = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_minutes"));
        this.currentWatch = CursorHelper.getEnumByName(cursor, "alarm_current_watch", ClockStyle.values());
        
        dateStarted.set(CursorHelper.getTimeByName(cursor, "alarm_date_started"));
        dateSnoozed.set(CursorHelper.getTimeByName(cursor, "alarm_date_snoozed"));
        
        // The parts read the same row, so the cursor must also carry their columns.
        wakeUp = new WakeUp(cursor);
        chillOut = new ChillOut(cursor);
        sleepMode = new SleepMode(cursor);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to either method must
     * be mirrored in the other, or later fields are read from the wrong positions.
     */
    public Alarm (Parcel source)
    {
        this.currentWatch = ClockStyle.ANALOG;
        dateStarted = new Time();
        dateSnoozed = new Time();
        
        this.id = source.readLong();
        this.sleepRecordId = source.readLong();
        this.state = ParcelUtils.readEnum(source, AlarmStatus.values());
        this.hour = source.readInt();
        this.minutes = source.readInt();
        this.currentWatch = ParcelUtils.readEnum(source, ClockStyle.values());
        
        dateStarted.set(ParcelUtils.readTime(source));
        dateSnoozed.set(ParcelUtils.readTime(source));
        
        this.wakeUp = new WakeUp(source);
        this.chillOut = new ChillOut(source);
        this.sleepMode = new SleepMode(source);
    }
    
    /**
     * Times get fresh objects filled with the source's values, and each part is rebuilt through
     * its own copy constructor; enum values are shared.
     */
    public Alarm (Alarm copy)
    {
        this.id = copy.id;
        this.sleepRecordId = copy.sleepRecordId;
        this.state = copy.state;
        this.hour = copy.hour;
        this.minutes = copy.minutes;
        this.currentWatch = copy.currentWatch;
        
        dateStarted = new Time();
        dateSnoozed = new Time();
        
        this.dateStarted.set(copy.dateStarted);
        this.dateSnoozed.set(copy.dateSnoozed);
        this.wakeUp = new WakeUp(copy.wakeUp);
        this.chillOut = new ChillOut(copy.chillOut);
        this.sleepMode = new SleepMode(copy.sleepMode);
    }
    
    /**
     * Inverse of toBytes. The bytes are loaded into a pooled Parcel, and the read position is
     * rewound to 0 because unmarshall leaves it at the end. The parcel is recycled once the alarm
     * is built.
     */
    public static Alarm fromBytes (byte[] data)
    {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        Alarm result = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
    
    /**
     * Returns only the columns whose values differ from source, under unprefixed table column
     * names, so the result fits a partial update; identical alarms give an empty ContentValues. An
     * id of 0 is written as SQL NULL. Each part is asked for its changed columns only when its
     * equals reports a difference.
     */
    public ContentValues getChangedValues (Alarm source)
    {
        ContentValues contentValues = new ContentValues();
        
        if (this.id != source.id)
        {
            contentValues.put("_id", this.id == 0 ? null : this.id);
        }
        if (this.sleepRecordId != source.sleepRecordId)
        {
            contentValues.put("sleep_record_id", this.sleepRecordId);
        }
        if (this.state != source.state)
        {
            ContentValuesHelper.putEnum(contentValues, "state", this.state);
        }
        if (this.hour != source.hour)
        {
            contentValues.put("hour", this.hour);
        }
        if (this.minutes != source.minutes)
        {
            contentValues.put("minutes", this.minutes);
        }
        if (this.currentWatch != source.currentWatch)
        {
            ContentValuesHelper.putEnum(contentValues, "current_watch", this.currentWatch);
        }
        if (Time.compare(this.dateStarted, source.dateStarted) != 0)
        {
            ContentValuesHelper.putTime(contentValues, "date_started", this.dateStarted);
        }
        if (Time.compare(this.dateSnoozed, source.dateSnoozed) != 0)
        {
            ContentValuesHelper.putTime(contentValues, "date_snoozed", this.dateSnoozed);
        }
        if (!this.wakeUp.equals(source.wakeUp))
        {
            wakeUp.putChangedWakeUpValues(contentValues, source.wakeUp);
        }
        if (!this.chillOut.equals(source.chillOut))
        {
            chillOut.putChangedValues(contentValues, source.chillOut);
        }
        if (!this.sleepMode.equals(source.sleepMode))
        {
            sleepMode.writeChanges(contentValues, source.sleepMode);
        }
        
        return contentValues;
    }
    
    /**
     * Gives the next moment the alarm should ring, to the minute. A snooze time still in the
     * future wins and is returned as the dateSnoozed object itself, so changing the result changes
     * the alarm. Otherwise the alarm time is placed on today, or on tomorrow when that time is not
     * later than now. At 22:30, an alarm for 07:00 gives tomorrow 07:00, 23:00 gives today 23:00,
     * and 22:30 gives tomorrow 22:30.
     */
    public Time getWakeUpTime ()
    {
        Time now = new Time();
        
        now.setToNow();
        // Seconds are cleared so the comparisons below work in whole minutes; normalize recomputes
        // the dependent fields.
        now.second = 0;
        now.normalize(false);
        
        if (dateSnoozed.after(now))
        {
            now = dateSnoozed;
        }
        else
        {
            int hourNow = now.hour;
            int minuteNow = now.minute;
            
            if (this.hour < hourNow || (this.hour == hourNow && this.minutes <= minuteNow))
            {
                // A day is added in milliseconds before hour and minute are overwritten, so the
                // date advances while the clock time comes from the alarm.
                now.set(now.toMillis(false) + DateUtils.DAY_IN_MILLIS);
            }
            
            now.hour = this.hour;
            now.minute = this.minutes;
            now.normalize(false);
        }
        
        return now;
    }
    
    /**
     * Works like getWakeUpTime but without rolling to the next day. Outside a future snooze, it
     * returns today at the alarm's hour and minute even when that has already passed, so at 22:30
     * an alarm for 07:00 gives today 07:00.
     */
    public Time getChillOutTime ()
    {
        Time now = new Time();
        
        now.setToNow();
        now.second = 0;
        now.normalize(false);
        
        if (dateSnoozed.after(now))
        {
            now = dateSnoozed;
        }
        else
        {
            now.hour = this.hour;
            now.minute = this.minutes;
            now.normalize(false);
        }
            
        return now;
    }
    
    public Uri getUri ()
    {
        return AlarmContract.getAlarmUri(this.id);
    }
    
    
    
    /**
     * Serialises through writeToParcel into a pooled Parcel and returns its raw bytes, which
     * fromBytes reads back.
     */
    public byte[] toBytes ()
    {
        Parcel parcel = Parcel.obtain();
        
        this.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        
        byte[] result = parcel.marshall();
        
        parcel.recycle();
        
        return result;
    }
    
    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Compares every field: Times are equal when Time.compare finds the same instant, and parts
     * use their own equals.
     */
    @Override
    public boolean equals (Object o)
    {
        boolean result = true;
        
        if (this == o)
        {
            result = true;
        }
        else if (!(o instanceof Alarm))
        {
            result = false;
        } 
        else
        {
            final Alarm alarm = (Alarm) o;
            
            if (this.state != alarm.state)
            {
                result = false;
            }
            else if (this.hour != alarm.hour)
            {
                result = false;
            }
            else if (this.id != alarm.id)
            {
                result = false;
            }
            else if (this.sleepRecordId != alarm.sleepRecordId)
            {
                result = false;
            }
            else if (this.minutes != alarm.minutes)
            {
                result = false;
            }
            else if (!this.chillOut.equals(alarm.chillOut))
            {
                result = false;
            }
            else if (this.currentWatch != alarm.currentWatch)
            {
                result = false;
            }
            else if (Time.compare(this.dateSnoozed, alarm.dateSnoozed) != 0)
            {
                result = false;
            }
            else if (Time.compare(this.dateStarted, alarm.dateStarted) != 0)
            {
                result = false;
            }
            else if (!this.sleepMode.equals(alarm.sleepMode))
            {
                result = false;
            }
            else if (!this.wakeUp.equals(alarm.wakeUp))
            {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Mixes the same fields that equals compares, using the usual 31 multiplier; each long is
     * folded into an int by XORing its high and low halves. Because the fields are mutable,
     * changing an alarm after adding it to a hash-based collection changes its hash.
     */
    @Override
    public int hashCode ()
    {
        int result = wakeUp.hashCode();
        result = 31 * result + chillOut.hashCode();
        result = 31 * result + sleepMode.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (sleepRecordId ^ (sleepRecordId >>> 32));
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + hour;
        result = 31 * result + minutes;
        result = 31 * result + (currentWatch != null ? currentWatch.hashCode() : 0);
        // Times hash by their instant, as equals compares them.
        result = 31 * result + Long.valueOf(dateStarted.toMillis(false)).hashCode();
        result = 31 * result + Long.valueOf(dateSnoozed.toMillis(false)).hashCode();
        return result;
    }
    
    @Override
    public String toString ()
    {
        final StringBuilder sb = new StringBuilder("Alarm{");
        sb.append("wakeUp=").append(wakeUp);
        sb.append(", chillOut=").append(chillOut);
        sb.append(", sleepMode=").append(sleepMode);
        sb.append(", id=").append(id);
        sb.append(", sleepRecordId=").append(sleepRecordId);
        sb.append(", state=").append(state);
        sb.append(", hour=").append(hour);
        sb.append(", minutes=").append(minutes);
        sb.append(", currentWatch=").append(currentWatch);
        sb.append(", dateStarted=").append(dateStarted);
        sb.append(", dateSnoozed=").append(dateSnoozed);
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * This field order is the contract read by the Parcel constructor; sleepMode is written
     * without the flags argument.
     */
    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        dest.writeLong(this.id);
        dest.writeLong(this.sleepRecordId);
        ParcelUtils.writeEnum(dest, this.state);
        dest.writeInt(this.hour);
        dest.writeInt(this.minutes);
        ParcelUtils.writeEnum(dest, this.currentWatch);
        ParcelUtils.writeTime(dest, this.dateStarted);
        ParcelUtils.writeTime(dest, this.dateSnoozed);
        this.wakeUp.writeToParcel(dest, flags);
        this.chillOut.writeToParcel(dest, flags);
        this.sleepMode.writeToParcel(dest);
    }
}
