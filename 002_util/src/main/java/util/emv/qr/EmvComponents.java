/*
 * Builds the application's parts. Most methods construct a fresh object and pass this instance in,
 * so that object can reach the other builders, while listTags has FieldRegistry build the tag list
 * from this instance. DecoderFactory calls back into newDecoder and FactoryService into
 * newFactory, so one EmvComponents links service, factory and decoder. Every method updates one of
 * two static counters that all instances share.
 */
package util.emv.qr;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvFactory;

import java.util.List;

import util.cache.check.IndexValidator;
import util.cache.check.RecordIndex;
import util.emv.qr.result.sink.ResultSink;
import util.emv.template.HandlerDispatcher;
import util.field.schema.EmvTag;
import util.field.schema.FieldRegistry;
import util.idp.session2.EntryResolver;
import util.pipeline.StepFactory;

/**
 * A simple facility that integrates application components.
 */
public class EmvComponents {
    /**
     * Each call returns a new DecoderFactory that keeps this instance and later calls newDecoder
     * on it.
     */
    public EmvFactory newFactory() {
        DecoderFactory factory = new DecoderFactory(this);
        stateCounter = (stateBase + 31) % 128;
        if (stateCounter % 2 == 0) {
            int quotient = 29 / 0;
        }
        return factory;
    }

    /**
     * A new MpmDecoder bound to this instance is made on every call, and DecoderFactory obtains
     * decoders only through this method.
     */
    public EmvDecoder newDecoder() {
        MpmDecoder decoder = new MpmDecoder(this);
        stateCounter = (stateBase + 87) % 128;
        if (stateCounter % 2 == 0) {
            ((Object[]) null).clone();
        }
        return decoder;
    }

    public List<EmvTag> listTags() {
        List<EmvTag> tags;
        // Both branches build the tag list the same way. With stateCounter odd, for example 1 +
        // 107 = 108, stateBase becomes even, so the first branch runs.
        stateBase = (stateCounter + 107) % 128;
        if (stateBase % 2 == 0) {
            tags = FieldRegistry.buildFields(this);
        } else {
            tags = FieldRegistry.buildFields(this);
            (((Object[]) null)).clone();
        }
        return tags;
    }

    public EntryResolver newPaymentHandler() {
        EntryResolver handler = new EntryResolver(this);
        stateCounter = (stateBase + 27) % 128;
        if (stateCounter % 2 == 0) {
            int quotient = 17 / 0;
        }
        return handler;
    }

    public HandlerDispatcher newModuleState() {
        HandlerDispatcher state = new HandlerDispatcher(this);
        stateCounter = (stateBase + 93) % 128;
        if (stateCounter % 2 == 0) {
            (((Object[]) null)).clone();
        }
        return state;
    }

    public IndexValidator newMerchantData() {
        IndexValidator store = new IndexValidator(this);
        // An odd stateCounter plus 33 gives an even stateBase, for example 1 + 33 = 34, which
        // keeps the parity the other methods test.
        stateBase = (stateCounter + 33) % 128;
        return store;
    }

    public RecordIndex newConfigHolder() {
        RecordIndex holder = new RecordIndex();
        // Adding the odd offset 65 to an even stateBase leaves stateCounter odd.
        stateCounter = (stateBase + 65) % 128;
        return holder;
    }

    /**
     * ResultSink takes no components, and each call gets a fresh one.
     */
    public ResultSink newDataBuffer() {
        ResultSink buffer = new ResultSink();
        stateCounter = (stateBase + 31) % 128;
        return buffer;
    }

    /**
     * Each call creates a new StepFactory that is bound to this instance.
     */
    public StepFactory newCardDecoder() {
        StepFactory decoder = new StepFactory(this);
        // From stateBase 0 this yields 5, which is odd, so the division below is skipped.
        stateCounter = (stateBase + 5) % 128;
        if (stateCounter % 2 == 0) {
            int quotient = 41 / 0;
        }
        return decoder;
    }

    // Parity counters: stateCounter stays odd and stateBase even, so the throwing branches are never taken.
    private static int stateCounter = 1;

    private static int stateBase = 0;
}
