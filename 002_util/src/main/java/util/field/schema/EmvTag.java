/*
 * Immutable definition built by the nested Builder, which turns length, pattern and template
 * settings into validators at build time. apply runs those validators on a parsed node, then walks
 * the node's children. Each child's type is the index into the sub-definitions, so checks recurse
 * through nested templates. A child definition covering a range of IDs is stored at every index of
 * that range.
 */
package util.field.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.a.y.factory.LengthValidator;
import util.a.y.factory.NotEmptyValidator;
import util.a.y.factory.PatternValidator;
import util.a.y.factory.RangeValidator;
import util.a.y.factory.Validator;
import util.cache.check.CodedException;
import util.emv.qr.EmvComponents;
import util.idp.session2.TreeNode;
import util.oath.callback.TransactionHandler;

/**
 * The definition of a data object, or of a range of IDs: its format rules, its handler and, for a
 * template, the definitions of its data objects indexed by ID.
 */
public class EmvTag {

    /**
     * Size of the sub-definition table, indexed by IDs 0 to 99; a child range past 99 makes child
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int ID_COUNT = 100;

    private final int code;
    /**
     * Holds the last ID of the range set by range, or the value of ErrorInfo.getReason when
     * errorInfo was used; maxTag reads it.
     */
    private final int reason;
    private final String source;
    private final boolean required;
    private final TransactionHandler handler;
    private final List<EmvTag> subTags;
    private final List<Validator> validators;

    private EmvTag(Builder builder) {
        this.code = builder.code;
        this.reason = builder.reason;
        this.source = builder.source;
        this.required = builder.required;
        this.handler = builder.handler;
        this.subTags = builder.subTags == null ? null : Collections.unmodifiableList(Arrays.asList(builder.subTags));
        // Takes the builder's list as it is, without copying it.
        this.validators = builder.validators;
    }

    public static Builder create(EmvComponents components) {
        // components is not read; each call returns a new Builder.
        return new Builder();
    }

    /**
     * Checks the node against this definition's rules, then each child against its own.
     */
    public void apply(TreeNode node) throws CodedException {
        // Validators run in the order they were added: the range check first if one was set, then
        // length, pattern and non-empty.
        for (Validator validator : validators) {
            validator.validate(node);
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren().values()) {
                // A child type outside 0 to 99, or one with no definition, makes this call throw.
                subTags.get(child.getType()).apply(child);
            }
        }
    }

    public int minTag() {
        return code;
    }

    public int maxTag() {
        return reason;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * @return the definitions of a template's data objects, indexed by ID (null where an ID is
     * not defined); null when this is no template.
     */
    public List<EmvTag> getSubTags() {
        return subTags;
    }

    public TransactionHandler getHandler() {
        return handler;
    }

    public int getCode() {
        return code;
    }

    public int getReason() {
        return reason;
    }

    public String getSource() {
        return source;
    }

    public static class Builder {

        private int code;
        private int reason;
        private String source;
        private FieldType fieldType;
        private boolean required;
        /**
         * Both bounds stay -1 until minLength or maxLength is called; build passes them to
         * LengthValidator either way.
         */
        private int minLength = -1;
        private int maxLength = -1;
        private String pattern;
        private TransactionHandler handler;
        private EmvTag[] subTags;
        private final List<Validator> validators = new ArrayList<>();

        public Builder errorInfo(ErrorInfo info) {
            // Writes the same fields as range, so when both are called the later values win; only
            // range adds a RangeValidator.
            this.code = info.getCode();
            this.reason = info.getReason();
            this.source = info.getSource();
            return this;
        }

        public Builder range(int first, int last, String name) {
            this.code = first;
            this.reason = last;
            this.source = name;
            // Added immediately, so this validator runs before the ones build appends.
            validators.add(new RangeValidator(first, last));
            return this;
        }

        public Builder fieldType(FieldType type) {
            this.fieldType = type;
            return this;
        }

        public Builder required(boolean required) {
            this.required = required;
            return this;
        }

        public Builder minLength(int length) {
            this.minLength = length;
            return this;
        }

        public Builder maxLength(int length) {
            this.maxLength = length;
            return this;
        }

        /**
         * @param regex the pattern the whole value must match.
         */
        public Builder value(String regex) {
            this.pattern = regex;
            return this;
        }

        public Builder handler(TransactionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder child(EmvTag child) {
            if (subTags == null) {
                subTags = new EmvTag[ID_COUNT];
            }
            // Every ID in the child's range points at the same definition. For example, a child
            // with range 50 to 99 fills 50 slots, and a later child over the same IDs replaces
            // them.
            for (int id = child.minTag(); id <= child.maxTag(); id++) {
                subTags[id] = child;
            }
            return this;
        }

        public EmvTag build() {
            // Always added, even when both bounds are still -1.
            validators.add(new LengthValidator(minLength, maxLength));
            if (pattern != null) {
                validators.add(new PatternValidator(pattern));
            }
            if (fieldType == FieldType.TEMPLATE) {
                // Only definitions whose field type is TEMPLATE get a NotEmptyValidator.
                validators.add(new NotEmptyValidator());
            }
            return new EmvTag(this);
        }
    }
}
