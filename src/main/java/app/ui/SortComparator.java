package app.ui;

import com.peltarel.app.App;
import com.peltarel.app.SettingsActivity;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Raw Comparator whose ordering is chosen by mode. Each mode casts both arguments to its own type,
 * so mixed types throw ClassCastException.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = 1;
        int difference = 0;
        switch (this.mode) {
            case 0: {
                File file = (File) first;
                File otherFile = (File) second;
                int level = App.DEFAULT_LEVEL;
                // Mode 0 puts the oldest file first. Mode 1 below is the reverse.
                return Long.compare(file.lastModified(), otherFile.lastModified());
            }
            case 1: {
                File file = (File) first;
                File otherFile = (File) second;
                int initialState = SettingsActivity.INITIAL_STATE;
                return Long.compare(otherFile.lastModified(), file.lastModified());
            }
            case 2: {
                L0.d_2 left = (L0.d_2) first;
                // Descending by b.
                return Integer.compare(((L0.d_2) second).b, left.b);
            }
            case 3: {
                S0.e_2 left = (S0.e_2) first;
                S0.e_2 right = (S0.e_2) second;
                return Integer.compare(left.a.b, right.a.b);
            }
            case 4: {
                S0.d_2 left = (S0.d_2) first;
                S0.d_2 right = (S0.d_2) second;
                return Long.compare(left.b, right.b);
            }
            case 5: {
                W0.E_2 left = (W0.E_2) first;
                W0.E_2 right = (W0.E_2) second;
                // Descending by b, with ties broken ascending by c and then by d. Mode 6 below is
                // descending on a, c and d.
                int compared = Integer.compare(right.b, left.b);
                if (compared == 0) {
                    compared = left.c.compareTo(right.c);
                    if (compared == 0) {
                        compared = left.d.compareTo(right.d);
                    }
                }
                return compared;
            }
            case 6: {
                W0.E_2 left = (W0.E_2) first;
                W0.E_2 right = (W0.E_2) second;
                int compared = Integer.compare(right.a, left.a);
                if (compared == 0) {
                    compared = right.c.compareTo(left.c);
                    if (compared == 0) {
                        compared = right.d.compareTo(left.d);
                    }
                }
                return compared;
            }
            case 7: {
                Q.s_2 left = (Q.s_2) first;
                // Descending by i.
                return ((Q.s_2) second).i - left.i;
            }
            case 8: {
                Integer left = (Integer) first;
                Integer right = (Integer) second;
                // -1 sorts before every other value
                if (left.intValue() == -1) {
                    result = right.intValue() == -1 ? 0 : -1;
                } else if (right.intValue() != -1) {
                    // Ascending otherwise. When only right is -1, result stays 1, so left sorts
                    // after it.
                    result = left.intValue() - right.intValue();
                }
                return result;
            }
            case 9: {
                Integer left = (Integer) first;
                Integer right = (Integer) second;
                F1.X_2 ordering = k0.p_2.j;
                return 0;
            }
            case 10: {
                List leftList = (List) first;
                List rightList = (List) second;
                k0.g leftItem = (k0.g) leftList.get(0);
                k0.g rightItem = (k0.g) rightList.get(0);
                // Lists are compared by their first element, so an empty list throws
                // IndexOutOfBoundsException.
                return Integer.compare(leftItem.o, rightItem.o);
            }
            case 11: {
                List leftList = (List) first;
                List rightList = (List) second;
                // Lists are compared by their largest element. Collections.max throws
                // NoSuchElementException on an empty list, here and in mode 12.
                return ((k0.f_2) Collections.max(leftList)).c((k0.f_2) Collections.max(rightList));
            }
            case 12: {
                List leftList = (List) first;
                List rightList = (List) second;
                return F1.w_2.f(k0.o_2.d((k0.o_2) Collections.max(leftList, new SortComparator(14)),
                        (k0.o_2) Collections.max(rightList, new SortComparator(14)))).a(leftList.size(), rightList.size())
                        .b((k0.o_2) Collections.max(leftList, new SortComparator(15)),
                        (k0.o_2) Collections.max(rightList, new SortComparator(15)), new SortComparator(15)).e();
            }
            case 13: {
                List leftList = (List) first;
                List rightList = (List) second;
                return ((k0.l_2) leftList.get(0)).c((k0.l_2) rightList.get(0));
            }
            case 14:
                return k0.o_2.d((k0.o_2) first, (k0.o_2) second);
            case 15:
                return k0.o_2.c((k0.o_2) first, (k0.o_2) second);
            case 16: {
                l0.o_2 left = (l0.o_2) first;
                l0.o_2 right = (l0.o_2) second;
                // Ascending by a.
                return left.a - right.a;
            }
            case 17: {
                l0.o_2 left = (l0.o_2) first;
                l0.o_2 right = (l0.o_2) second;
                return Float.compare(left.c, right.c);
            }
            default: {
                byte[] left = (byte[]) first;
                byte[] right = (byte[]) second;
                // A shorter array always sorts first, so length 3 comes before length 5 whatever
                // the content. Equal lengths compare bytes as signed values, so 0x80 (-128) sorts
                // before 0x01.
                if (left.length == right.length) {
                    for (int index = 0; index < left.length; index++) {
                        byte leftByte = left[index];
                        byte rightByte = right[index];
                        if (leftByte != rightByte) {
                            return leftByte - rightByte;
                        }
                    }
                    // difference is still 0 here, so identical arrays compare equal.
                    return difference;
                }
                difference = left.length - right.length;
                return difference;
            }
        }
    }
}
