package util.codec4;

public class KeyTable extends TableBase {

    public KeyTable() {
        symbols[symbols.length - 2] = '-';
        symbols[symbols.length - 1] = '_';

        pad = '.';

        build();
    }

}
