package com.melmelin.util.fetch.logic;

/**
 * Un paquet de lignes rapporté par le fournisseur de données: les lignes, leur position dans la
 * liste complète et si ce paquet atteint la fin de la liste.
 */
public class DynamicDataSet {

    private Object[] dataRows;

    private int offset;

    private boolean last;


    public DynamicDataSet(Object[] dataRows, int offset, boolean last) {
        this.dataRows = dataRows;
        this.offset = offset;
        this.last = last;
    }


    public Object[] getDataRows() {
        return dataRows;
    }


    public int getOffset() {
        return offset;
    }


    public boolean isLast() {
        return last;
    }
}
