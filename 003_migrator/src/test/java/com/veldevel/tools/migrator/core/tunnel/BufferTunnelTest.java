/*
 * Checks a race in BufferTunnel.take: an item queued just as the last producer deregisters must
 * still be returned, not lost. The subclass's isProducerEmpty, on its first call only, puts "last"
 * and drops the producer count before answering, which places both events inside the taker's poll.
 */
package com.veldevel.tools.migrator.core.tunnel;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.core.meta.JobMeta;

import org.junit.jupiter.api.Test;

class BufferTunnelTest {

    @Test
    void takeGetsTheItemOfTheLastProducerThatLeavesDuringThePoll() throws Exception {
        // the last producer queues its item and leaves just as the taker looks at the count
        BufferTunnel<String> tunnel = new BufferTunnel<>(new JobMeta()) {
            // Ensures the item is queued and the producer removed only once.
            private boolean left;

            @Override
            public boolean isProducerEmpty() {
                if (!left) {
                    left = true;
                    try {
                        putInternal("last");
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    decProducer();
                }
                return super.isProducerEmpty();
            }
        };
        // One registered producer makes take wait instead of returning null at once.
        tunnel.incProducer();

        assertEquals("last", tunnel.take());
        // With the queue drained and no producer left, take returns null.
        assertNull(tunnel.take());
    }
}
