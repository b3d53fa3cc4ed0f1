package com.melmelin.util.fetch.ui;

import com.melmelin.util.fetch.logic.DynamicDataSet;
import com.melmelin.util.fetch.logic.DynamicTableDataProvider;
import com.melmelin.util.ui.sort.SortableColumn;

import java.awt.GridLayout;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Demo panel showing a DynamicTable over 100 generated rows.
 */
public class DynamicTableTest extends JPanel {

    private DynamicTable table;


    // CONSTRUCTOR
    // ************************************************************************************************************************************************************

    public DynamicTableTest() {

        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        setLayout(new GridLayout(1, 1));

//		init data
        TestDataProvider testDataProvider = new TestDataProvider();

//		table
        table = new DynamicTable(testDataProvider);

        add(table);

        // The first argument is the sort criterion sent to the provider. It must match a name
        // handled in compare.
        table.addColumn("name", new SortableColumn("Name") {
            public Object getSubValue(Object o) {
                String s = null;
                if (o instanceof TestData) {
                    s = ((TestData) o).getName();
                }
                return s;
            }
            public String getSubValueAsString(Object o){
            	return (String)getSubValue(o);
            }
        });
        table.addColumn("date", new SortableColumn("Date") {
            public Object getSubValue(Object o) {
                Date date = null;
                if (o instanceof TestData) {
                    date = ((TestData) o).getWhen();
                }
                return date;
            }
            public String getSubValueAsString(Object o){
            	Date d = (Date)getSubValue(o);
            	// A missing date shows as an empty string.
            	return d!=null?dateFormat.format(d):"";
            }
        });
        table.addColumn("value", new SortableColumn("Value") {
            public Object getSubValue(Object o) {
                Integer integer = null;
                if (o instanceof TestData) {
                    int value = ((TestData) o).getValue();
                    integer = new Integer(value);
                }
                return integer;
            }
            public String getSubValueAsString(Object o){
            	Integer i = (Integer)getSubValue(o);
            	return i!=null?i.toString():"";
            }
        });

        // Without a defined request the table loads nothing.
        table.setRequestDefined(true);
    }


    // INNER CLASSES
    // ************************************************************************************************************************************************************

    public class TestDataProvider implements DynamicTableDataProvider {

        private TestData[] data;
        private TestData[] sortedData;

        private String currentCriteria = "";
        private boolean currentAscending = true;

        public TestDataProvider() {

            this.data = new TestData[100];

            Random rnd = new Random();
            Date now = new Date();

            for (int i = 0; i < data.length; i++) {
                // Dates go back 10 seconds per row, so value_0 is the newest. Values are random
                // ints.
                data[i] = new TestData("value_" + i, new Date(now.getTime() - i * 10000), rnd.nextInt());
            }

        }

        public int fetchDataCount(Object fetchCriteria) {
            return data.length;
        }

        public DynamicDataSet fetchData(final Object fetchCriteria, final String criteria, final boolean ascending, final int offset, final int count) {

            try {
                // A one-second delay makes the asynchronous loading visible. An interrupt only
                // shortens it.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {

            }

            // Re-sorting is skipped when the criterion and direction match the last sort.
            if (currentCriteria != null && currentCriteria.equals(criteria) && currentAscending == ascending) {
                // do nothing, the object is sorted as it should

            }
            else {
                if (criteria == null) {
                    // no sort criteria
                    sortedData = data;
                }
                else {
                    sortedData = sort(data, criteria, ascending);
                }
                currentCriteria = criteria;
                currentAscending = ascending;

            }

            // The chunk never exceeds the remaining rows. Offset 90 with count 20 gives 10.
            TestData[] dataChunk = new TestData[Math.min((data.length - offset), count)];

            for (int i = 0; i < dataChunk.length; i++) {
                int position = i + offset;
                if (position >= 0 && position < sortedData.length) {
                    dataChunk[i] = sortedData[position];
                }
            }
            // Marked last once the requested range reaches the end: 90 + 20 = 110, which is at
            // least 100.
            return (new DynamicDataSet(dataChunk, offset, offset + count >= data.length));
        }

        public TestData[] sort(TestData[] v, String criteria, boolean ascending) {
            if (v == null) {
                return null;
            }
            // The copy has the same runtime component type, and the sorted result ends up in it.
            TestData[] temp = (TestData[]) Array.newInstance(v.getClass().getComponentType(), v.length);
            for (int i = 0; i < temp.length; i++) {
                temp[i] = v[i];
            }
            if (v.length > 0) {
                // Sorts from a second copy: the source array is scrambled on the way.
                shuttlesort(v.clone(), temp, 0, v.length, ascending, criteria);
            }
            return temp;
        }

        private void shuttlesort(TestData[] a, TestData[] b, int low, int high, boolean ascending, String criteria) {
            // Ranges with fewer than two elements need no work. This relies on both arrays holding
            // the same elements on entry, which the copy in sort provides.
            if (high - low < 2) {
                return;
            }
            int middle = (low + high) / 2;
            // Halves are sorted into a while reading from b, so each level swaps the roles of the
            // two arrays.
            shuttlesort(b, a, low, middle, ascending, criteria);
            shuttlesort(b, a, middle, high, ascending, criteria);

            int p = low;
            int q = middle;

			/*
     * This is an optional short-cut; at each recursive call,
     * check to see if the elements in this subset are already
     * ordered.  If so, no further comparisons are needed; the
     * sub-array can just be copied.  The array must be copied rather
     * than assigned otherwise sister calls in the recursion might
     * get out of sinc.  When the number of elements is three they
     * are partitioned so that the first set, [low, mid), has one
     * element and and the second, [mid, high), has two. We skip the
     * optimisation when the number of elements is three or less as
     * the first compare in the normal merge will produce the same
     * sequence of steps. This optimisation seems to be worthwhile
     * for partially ordered lists but some analysis is needed to
     * find out how the performance drops to Nlog(N) as the initial
     * order diminishes - it may drop very quickly.  */
            if (high - low >= 4 && compare(a[middle - 1], a[middle], ascending, criteria) <= 0) {
                for (int i = low; i < high; i++) {
                    b[i] = a[i];
                }
                return;
            }

			/*
     * A normal merge. 
     */
            for (int i = low; i < high; i++) {
                // Takes from the left half when the right half is used up or its head is not
                // greater. The <= keeps equal elements in their original order.
                if (q >= high || (p < middle && compare(a[p], a[q], ascending, criteria) <= 0)) {
                    b[i] = a[p++];
                }
                else {
                    b[i] = a[q++];
                }
            }
        }

        /**
         * Compare deux TestData
         */
        private int compare(TestData p, TestData q, boolean ascending, String criteria) {
            // Nulls and unknown criteria compare as equal.
            int ret = 0;

            if (p != null && q != null) {
                if ("name".equals(criteria)) {
                    ret = p.getName().compareTo(q.getName());
                }
                else if ("date".equals(criteria)) {
                    long t1 = p.getWhen().getTime();
                    long t2 = q.getWhen().getTime();

                    if (t1 < t2) {
                        ret = -1;
                    }
                    else if (t1 > t2) {
                        ret = 1;
                    }

                }
                else if ("value".equals(criteria)) {
                    int val1 = p.getValue();
                    int val2 = q.getValue();

                    if (val1 < val2) {
                        ret = -1;
                    }
                    else if (val1 > val2) {
                        ret = 1;
                    }
                }

                // Descending order flips the sign of the result.
                if (!ascending) {
                    ret = -ret;
                }

            }

            return ret;
        }

    }

    public class TestData {
        private String name;
        private Date when;
        private int value;

        public TestData(String name, Date when, int value) {
            this.name = name;
            this.when = when;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Date getWhen() {
            return when;
        }

        public int getValue() {
            return value;
        }

    }

}
