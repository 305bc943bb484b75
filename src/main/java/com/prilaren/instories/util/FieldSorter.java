/*
 * Sorts lists in place by the values of named fields read through reflection, comparing field by
 * field until one differs, with one direction for all fields or one per field. Numbers compare by
 * value and then by zero-padded text, dates by zero-padded timestamps, and anything else by its
 * toString text. A failing comparison, such as a missing field or a null value, makes that pair
 * compare as equal.
 */
package com.prilaren.instories.util;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 根据某些字段 对list 排序
 */
public class FieldSorter {

    // 带前导零，固定长度的输出
    public static String formatNumberPadded(Number number, int outputLength) {
        // Pads with leading zeros to exactly outputLength integer digits and drops higher ones: 42
        // with 5 gives 00042, 12345 with 3 gives 345. Grouping is off; fraction digits and
        // separators follow the default locale's number format.
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setGroupingUsed(false);
        fmt.setMaximumIntegerDigits(outputLength);
        fmt.setMinimumIntegerDigits(outputLength);
        return fmt.format(number);
    }

    // 比较两个元素的某个属性值 返回比较的结果
    private static <E> int compareByField(String filedName, boolean sort, E first, E second) throws Exception {
        int result = 0;
        Object field1 = getFieldValue(first, filedName);
        Object field2 = getFieldValue(second, filedName);
        String str1 = field1.toString();
        String str2 = field2.toString();

        if (field1 instanceof Number && field2 instanceof Number) {
            // Numbers are ordered by value first, so negative values sort correctly.
            int cmp = Double.compare(((Number) field1).doubleValue(), ((Number) field2).doubleValue());
            if (cmp != 0) {
                return sort ? cmp : -cmp;
            }
            // 如果是数值 则先用固定长度，向前补0
            int length = Math.max(str1.length(), str2.length());
            str1 = formatNumberPadded((Number) field1, length);
            str2 = formatNumberPadded((Number) field2, length);
        } else if (field1 instanceof Date && field2 instanceof Date) {
            // date type 则取时间戳的长度进行补0
            long time1 = ((Date) field1).getTime();
            long time2 = ((Date) field2).getTime();
            // Example: 999 and 1000 become 0999 and 1000, so text order matches time order.
            int length = Long.toString(Math.max(time1, time2)).length();
            str1 = formatNumberPadded(time1, length);
            str2 = formatNumberPadded(time2, length);
        }
        // For other types the toString text is compared, and sort false reverses the order.
        result = sort ? str1.compareTo(str2) : str2.compareTo(str1);
        return result;
    }

    // 用反射获取对象的属性值
    public static Object getFieldValue(Object obj, String fieldName) throws Exception {
        Object value;
        // getDeclaredField looks only at the object's own class, so an inherited field throws
        // NoSuchFieldException; the accessible flag is restored after reading.
        Field field = obj.getClass().getDeclaredField(fieldName);
        boolean flag = field.isAccessible();
        if (!flag) {
            field.setAccessible(true);
            value = field.get(obj);
            field.setAccessible(flag);
        } else {
            value = field.get(obj);
        }
        return value;
    }

    // 将一组对象根据 n 个字段 按升序降序排列
    public static <E> void sortByFields(List<E> toSortList, final boolean sort, final String... fieldNames) {
        // Collections.sort is stable, so elements tying on every field keep their order; sort true
        // means ascending.
        Collections.sort(toSortList, new Comparator<E>() {
            @Override
            public int compare(E first, E second) {
                int result = 0;
                try {
                    for (int i = 0; i < fieldNames.length; i++) {
                        result = compareByField(fieldNames[i], sort, first, second);
                        // 如果属性值有一个不相等，则跳出
                        if (result != 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    // 将一组对象根据n个属性 按照相应的排列数组中的对应的顺序排列
    public static <E> void sortByFieldsWithOrder(List<E> toSortList, final String[] fieldNames, final boolean[] orders) {
        // orders[i] gives the direction of fieldNames[i], true for ascending; differing lengths
        // throw before any sorting.
        if (fieldNames.length != orders.length) {
            throw new RuntimeException("属性数组元素个数和升降序数组元素个数不相等");
        }
        Collections.sort(toSortList, new Comparator<E>() {
            @Override
            public int compare(E first, E second) {
                int result = 0;
                try {
                    for (int i = 0; i < fieldNames.length; i++) {
                        result = compareByField(fieldNames[i], orders[i], first, second);
                        if (result != 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }
}
