/*
 * Builds one shared table of EMV tag definitions, indexed by tag number, and returns it as a
 * read-only list. buildFields fills the table on its first call through populate and returns the
 * same table on every later call. Each definition is made with EmvTag's builder from the given
 * components and sets error info, field type, length limits, whether it is required, an optional
 * fixed value and a handler. Template definitions also carry child definitions, and some of those
 * children are nested templates. Fixed values come from decrypt, which reads the static seed and
 * key table.
 */
package util.field.schema;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.emv.qr.EmvComponents;
import util.emv.template.AddElementHandler;
import util.emv.template.AmountHandler;
import util.emv.template.ByteValueHandler;
import util.emv.template.CollectionHandler;
import util.emv.template.DecimalHandler;
import util.emv.template.GuiTemplateHandler;
import util.emv.template.IntegerHandler;
import util.emv.template.IntegerHandler2;
import util.emv.template.KeyValueHandler;
import util.emv.template.LabelHandler;
import util.emv.template.NameHandler;
import util.emv.template.NoOpHandler;
import util.emv.template.PointOfInitiationHandler;
import util.emv.template.SortedMapHandler;
import util.emv.template.StringHandler;
import util.emv.template.TemplateHandler;
import util.emv.template.TipIndicatorHandler;
import util.emv.template.ValueHandler;

public class FieldRegistry {

    /**
     * Holds 100 slots, one per tag number from 0 to 99, and stays null until the first buildFields
     * call. Slots that no definition covers stay null, and one definition spanning a range fills
     * several slots with the same object.
     */
    private static EmvTag[] fields = null;

    @NonNull
    public static List<EmvTag> buildFields(EmvComponents components) {
        if (fields == null) {
            populate(components);
        }
        // Arrays.asList wraps the array without copying it, so the view shows the shared array
        // directly. unmodifiableList rejects set and add through the list.
        return Collections.unmodifiableList(Arrays.asList(fields));
    }

    private static void populate(EmvComponents components) {
        // Each register call below writes into this array, so any tag index above 99 would throw
        // ArrayIndexOutOfBoundsException. Where two definitions cover the same index, the one
        // registered later replaces the earlier one.
        fields = new EmvTag[100];
        // intern returns the pooled instance of each decoded value, so equal values share one
        // String object.
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_01).fieldType(FieldType.BINARY).required(true).minLength(2).maxLength(2).value(decrypt(4, '\ub69c', 0).intern()).handler(new ByteValueHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_02).fieldType(FieldType.BINARY).minLength(2).maxLength(2).value(decrypt(7, '\uc804', 4).intern()).handler(new PointOfInitiationHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_03).fieldType(FieldType.NUMERIC).handler(new AddElementHandler()).build());
        // Children are added in the order written, and they apply inside this template only, not
        // to the top-level table.
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_04).fieldType(FieldType.TEMPLATE).handler(new GuiTemplateHandler()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_05).fieldType(FieldType.NUMERIC).required(true).maxLength(32).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_36).fieldType(FieldType.TEXT).build()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_06).fieldType(FieldType.BINARY).required(true).minLength(4).maxLength(4).handler(new IntegerHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_07).fieldType(FieldType.BINARY).required(true).minLength(3).maxLength(3).handler(new IntegerHandler2()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_08).fieldType(FieldType.NUMERIC).maxLength(13).value(decrypt(110, '\u2518', 11).intern()).handler(new AmountHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_09).fieldType(FieldType.BINARY).minLength(2).maxLength(2).value(decrypt(8, '\u3371', 121).intern()).handler(new TipIndicatorHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_10).fieldType(FieldType.NUMERIC).maxLength(13).value(decrypt(27, '\ufbbd', 129).intern()).handler(new DecimalHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_11).fieldType(FieldType.NUMERIC).maxLength(5).value(decrypt(66, '\0', 156).intern()).handler(new DecimalHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_12).fieldType(FieldType.NUMERIC).required(true).minLength(2).maxLength(2).value(decrypt(10, '\ub2b4', 222).intern()).handler(new NameHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_13).fieldType(FieldType.NUMERIC).required(true).maxLength(25).handler(new LabelHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_14).fieldType(FieldType.NUMERIC).required(true).maxLength(15).handler(new ValueHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_15).fieldType(FieldType.NUMERIC).maxLength(10).handler(new StringHandler()).build());
        // This template holds ten 25-character children, then a three-digit child with a fixed
        // value, then one text child covering sub-tags 10 to 49, then a nested template of its
        // own.
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_16).fieldType(FieldType.TEMPLATE).handler(new CollectionHandler()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_17).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_18).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_19).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_20).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_21).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_21).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_21).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_22).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_23).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_24).fieldType(FieldType.NUMERIC).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_25).fieldType(FieldType.NUMERIC).maxLength(3).value(decrypt(26, '\u43e2', 232).intern()).build()).child(EmvTag.create(components).range(10, 49, ErrorInfo.ERROR_33.getSource()).fieldType(FieldType.TEXT).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_26).fieldType(FieldType.TEMPLATE).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_05).fieldType(FieldType.NUMERIC).required(true).maxLength(32).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_27).fieldType(FieldType.TEXT).build()).build()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_28).fieldType(FieldType.NUMERIC).required(true).minLength(4).maxLength(4).value(decrypt(13, '\uf9e2', 258).intern()).handler(new NoOpHandler()).build());
        // The last child uses range(3, 99) to accept any sub-tag from 3 to 99 as text, next to the
        // fixed sub-tag definitions before it.
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_29).fieldType(FieldType.TEMPLATE).handler(new SortedMapHandler()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_30).fieldType(FieldType.NUMERIC).required(true).minLength(2).maxLength(2).value(decrypt(13, '\0', 271).intern()).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_31).fieldType(FieldType.TEXT).required(true).maxLength(25).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_32).fieldType(FieldType.TEXT).maxLength(15).build()).child(EmvTag.create(components).range(3, 99, ErrorInfo.ERROR_33.getSource()).fieldType(FieldType.TEXT).build()).build());
        // ERROR_33's source is also the third argument to both range calls above.
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_33).fieldType(FieldType.TEXT).handler(new KeyValueHandler()).build());
        register(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_34).fieldType(FieldType.TEMPLATE).handler(new TemplateHandler()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_05).fieldType(FieldType.NUMERIC).required(true).maxLength(32).build()).child(EmvTag.create(components).errorInfo(ErrorInfo.ERROR_35).fieldType(FieldType.TEXT).build()).build());
    }

    // Stores the field at every tag index of its range.
    private static void register(EmvTag field) {
        // Both bounds are inclusive, so a definition from 26 to 51 fills 26 slots. If minTag is
        // greater than maxTag, the loop stores nothing.
        for (int i = field.minTag(); i <= field.maxTag(); i++) {
            fields[i] = field;
        }
    }

    // Rebuilds an obfuscated string from the key table.
    private static String decrypt(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * seed is a long, so the XOR works on 64 bits and the char cast keeps only the low
            // 16. The calls above use back-to-back slices: offset 0 with length 4 ends at 4, the
            // next starts at 4 with length 7 and ends at 11, then 11 plus 110 gives 121, and so
            // on. Each value therefore reads its own part of key.
            chars[i] = (char) (key[offset + i] ^ i * seed ^ mask);
        }
        // The result holds exactly length characters, one for each key entry read.
        return new String(chars);
    }

    /**
     * Multiplied by each character's position, so every position in a value gets its own mask.
     */
    private static long seed;
    private static char[] key;

    static {
        // This static block runs when the class is initialized, before any static method can run,
        // so decrypt always sees these values. That holds even though the fields field is declared
        // above them.
        seed = 4699591835685062105L;
        key = new char[]{};
    }
}
