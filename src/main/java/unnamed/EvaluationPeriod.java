/*
 * Keeps an evaluation expiry time in user preferences and checks it. The first call to
 * getFirstUseTime finds no stored value and saves now plus 30 days as a hexadecimal millisecond
 * string. Later calls parse that string and return the stored time. checkValidity accepts an
 * expiry only from now up to 30 days ahead, and daysUntil turns an expiry into a rounded day
 * count.
 */
package unnamed;

import java.util.Calendar;
import java.util.prefs.Preferences;

public final class EvaluationPeriod {
    
    /**
     * The field is static, so every EvaluationPeriod instance reads and writes the same stored
     * value.
     */
    private static Preferences PREFS = Preferences.userRoot().node("java2d/1.6.0/drivers/.display2 ati radeon hd 5450/32");
    
    public EvaluationPeriod() {
    }
    
    public final Long getFirstUseTime() {
        Long expirationTime;
        byte[] asBytes = PREFS.getByteArray("UseAccelerationMode", null);
        if (asBytes != null) {
            // Parsed as base 16 to match the Long.toHexString write below; text that is not valid
            // hex throws NumberFormatException.
            expirationTime = Long.parseLong(new String(asBytes), 16);
        } else {
            expirationTime = null;
        }
        if (expirationTime == null) {
            //it's the first launch, add 30 days to current date
            Calendar expirationDate = Calendar.getInstance();
            expirationDate.add(Calendar.DAY_OF_MONTH, 30);
            expirationTime = expirationDate.getTimeInMillis();
            asBytes = Long.toHexString(expirationTime).getBytes();
            PREFS.putByteArray("UseAccelerationMode", asBytes);
        }
        return expirationTime;
    }
    
    public static LicenseValidity checkValidity(long expirationMillis) {
        Calendar expirationCal = Calendar.getInstance();
        expirationCal.setTimeInMillis(expirationMillis);
        // compare with current date
        Calendar current = Calendar.getInstance();
        // maximum valid date is 30 days from now
        Calendar currentPlusMonth = Calendar.getInstance();
        currentPlusMonth.add(Calendar.DAY_OF_MONTH, 30);
        
        // An expiry that has already passed, or one more than 30 days past the current time, is
        // rejected.
        if (expirationCal.before(current)) {
            return LicenseValidity.INVALID;
        }
        if (expirationCal.after(currentPlusMonth)) {
            return LicenseValidity.INVALID;
        }
        return LicenseValidity.VALID;
    }
    
    public static int daysUntil(long millisTimeExpirationDate) {
        long remainingMillis = millisTimeExpirationDate - System.currentTimeMillis();
        // Adding half a day before the integer division rounds to the nearest day. For example, 36
        // hours left gives (36+12)/24 = 2, and 6 hours left gives 0.
        long remainingDays = (remainingMillis + (12 * 3600 * 1000)) / (24 * 3600 * 1000);
        return (int) remainingDays;
    }
}
