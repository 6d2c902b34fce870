/*
 * Holds six integer counters and stores them in a RandomAccessFile as six consecutive 4-byte ints
 * in field order, total first and belowRest last. restore must read in the order save writes, so
 * changing either order or adding a field breaks files already written.
 */
package RenneTra.HRnavigator;

import java.io.IOException;
import java.io.RandomAccessFile;

class Summary {

    public int total;
    public int aboveMax;
    public int aboveUpper;
    public int aboveLower;
    public int aboveRest;
    public int belowRest;

    public Summary()
    {
        total = 0;
        aboveMax = 0;
        aboveUpper = 0;
        aboveLower = 0;
        aboveRest = 0;
        belowRest = 0;
    }

    /**
     * If a read fails partway, the fields already read keep their new values while the method
     * still returns false.
     */
    public boolean restore(RandomAccessFile ra)
    {
        boolean retIsSuccess = false;
        try {
            total = ra.readInt();
            aboveMax = ra.readInt();
            aboveUpper = ra.readInt();
            aboveLower = ra.readInt();
            aboveRest = ra.readInt();
            belowRest = ra.readInt();
            retIsSuccess = true;
        } catch (IOException e) {
        }
        return retIsSuccess;
    }

    public boolean save(RandomAccessFile ra)
    {
        boolean retIsSuccess = false;
        try {
            ra.writeInt(total);
            ra.writeInt(aboveMax);
            ra.writeInt(aboveUpper);
            ra.writeInt(aboveLower);
            ra.writeInt(aboveRest);
            ra.writeInt(belowRest);
            retIsSuccess = true;
        } catch (IOException e) {
        }
        return retIsSuccess;
    }

}
