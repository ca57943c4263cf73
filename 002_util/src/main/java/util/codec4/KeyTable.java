/*
 * Base64 encoder whose last two symbols are '-' and '_' and whose padding is '.', with decoding
 * rebuilt to match.
 */
package util.codec4;

import org.bouncycastle.util.encoders.Base64Encoder;

public class KeyTable extends Base64Encoder {

    public KeyTable() {
        encodingTable[encodingTable.length - 2] = '-';
        encodingTable[encodingTable.length - 1] = '_';

        padding = '.';

        initialiseDecodingTable();
    }

}
