/*
 * Decodes one payload per call. A validator checks the input, and the payment handler resolves the
 * validator's entries into nodes sorted by key. The validator then loads those nodes, and a
 * dispatcher hands each node to a new sink, which becomes the result.
 */
package util.emv.qr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvTransactionInfo;
import com.welrotec.idp.mobile.qr.emv.exception.EmvException;

import java.util.SortedMap;

import util.cache.check.IndexValidator;
import util.emv.qr.result.sink.ResultSink;
import util.emv.template.HandlerDispatcher;
import util.idp.session2.TreeNode;
import util.preconditions.Preconditions;

/**
 * Decodes a merchant-presented payload: checks the text and its CRC, splits it into data objects,
 * checks them against their definitions, then hands each one to its handler.
 */
public class MpmDecoder implements EmvDecoder {

    private final EmvComponents components;

    public MpmDecoder(@NonNull EmvComponents components) {
        Preconditions.requireAllNonNull(components);
        this.components = components;
    }

    @Nullable
    @Override
    public EmvTransactionInfo decode(@NonNull String input) throws EmvException {
        // Every decode creates its own validator, dispatcher and sink, so the results of one
        // payload never mix with those of another.
        IndexValidator validator = components.newMerchantData();
        validator.validate(input);
        SortedMap<Integer, TreeNode> nodes = components.newPaymentHandler().resolve(validator.getEntries());
        validator.load(nodes);

        HandlerDispatcher dispatcher = components.newModuleState();
        ResultSink sink = components.newDataBuffer();
        // Because nodes is a SortedMap, handlers run in ascending key order.
        for (TreeNode node : nodes.values()) {
            dispatcher.handle(node, sink);
        }
        return sink.getTransactionInfo();
    }
}
