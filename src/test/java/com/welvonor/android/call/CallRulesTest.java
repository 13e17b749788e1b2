/*
 * Tests two rules the call depends on. translate builds a TranslateRequest and hands it to
 * Translator with a key. The first test checks that the configured key gets a tagged translation,
 * another key gets a 400 without text, and equal languages return the text unchanged without any
 * key. The second test connects MQTTManager to a port where the connect fails, checks that no
 * connection is kept, and then reconnects it with the broker's real port.
 */
package com.welvonor.android.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.language.LanguageManager;
import broker.Broker;
import com.welvonor.android.AppTest;
import com.welvonor.android.apiRequests.TranslateRequest;
import com.welvonor.android.apiResponses.TranslateResult;
import com.welvonor.android.database.ConfigModel;
import com.welvonor.android.mqtt.MQTTManager;
import gateway.Gateway;
import org.junit.Test;
import translation.Translator;

/** The rules the call rests on: the translator's key and same-language branch, the broker reconnect after a failed connect. */
public class CallRulesTest extends AppTest {
    private static TranslateResult translate(String text, String from, String to, String key) {
        TranslateRequest r = new TranslateRequest();
        r.setFullText(text);
        r.setFromLanguageCode(from);
        r.setToLanguageCode(to);
        return new Translator().translate(r, key);
    }

    @Test
    public void translatorUsesTheConfigKeyAndSkipsTheServiceWithinOneLanguage() throws Exception {
        LanguageManager.companion.initialize("en");
        // Waits until the language manager maps es-ES and en-US to different translate codes. The
        // wait's result is not asserted.
        device.runUntil(() -> !LanguageManager.companion.getTranslateCodeFor("es-ES").equals(LanguageManager.companion.getTranslateCodeFor("en-US")), 5000);
        // The gateway config's tApiKey is the key the first translation below must be given to
        // succeed.
        Gateway.setConfig("tApiKey", "key-of-this-test");

        TranslateResult ok = translate("hola", "es-ES", "en-US", "key-of-this-test");
        assertTrue(ok.getSuccessful());
        // A successful translation is the source text prefixed with the target's tag, "[en] ".
        assertEquals("[en] hola", ok.getTranslatedText());

        TranslateResult refused = translate("hola", "es-ES", "en-US", "another-key");
        assertFalse(refused.getSuccessful());
        assertEquals(400, refused.getStatusCode());
        assertNull(refused.getTranslatedText());

        // Same source and target language succeed even with a null key, returning the text
        // unchanged.
        TranslateResult same = translate("hello", "en-US", "en-US", null);
        assertTrue(same.getSuccessful());
        assertEquals("hello", same.getTranslatedText());
    }

    @Test
    public void brokerConnectionThatFailedIsMadeWhenTheNetworkComesBack() throws Exception {
        assertTrue(Broker.await(30000));
        ConfigModel config = new ConfigModel();
        // Loopback with port 1 below makes the first connect fail.
        config.setMqttServerUrl("127.0.0.1");
        config.setMqttServerUserName(System.getProperty("welvonor.broker.user"));
        config.setMqttServerPassword(System.getProperty("welvonor.broker.password"));
        config.setMqttServerport("1");
        MQTTManager.INSTANCE.createMQTTConnection(MQTTManager.MQTT_TYPE.MQTT_RABBITMQ, "call_rules@example.org", false, config);
        assertFalse(MQTTManager.INSTANCE.areYouAlive());
        // A failed connect leaves no connection object behind rather than a dead one.
        assertNull(MQTTManager.INSTANCE.getConnection());

        config.setMqttServerport(System.getProperty("welvonor.broker.port"));
        // The reconnect reads the config passed in, so the corrected port takes effect.
        MQTTManager.INSTANCE.reconnectIfConnectionLost("call_rules@example.org", config);
        assertTrue(MQTTManager.INSTANCE.areYouAlive());
        // The connection is named after the email given to the reconnect.
        assertEquals("call_rules@example.org", MQTTManager.INSTANCE.getConnection().getClientProvidedName());
        MQTTManager.INSTANCE.closeConnection();
        assertNull(MQTTManager.INSTANCE.getConnection());
    }
}
