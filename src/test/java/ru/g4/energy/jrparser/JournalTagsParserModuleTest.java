/*
 * Checks how JournalTagsParserModule rewrites journal tags: a string tag named with JR___ whose
 * value starts with a known event code becomes a long tag named by that code, keeping its time and
 * properties, and a time-correction event carries the shift in milliseconds. Tags with other
 * names, unknown or unparsable codes, or non-string types are passed on unchanged.
 */
package ru.g4.energy.jrparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

import ru.g4.jrde.ITagDeliveryListener;
import ru.g4.jrde.ITagStoreLocal;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.StringTag;
import ru.g4.jrde.tag.Tag;
import ru.g4.util.ITagQueueStateListener;

/** Разбор тегов журналов в теги событий */
public class JournalTagsParserModuleTest {
	private final List<Tag> written = new ArrayList<Tag>();
	private final JournalTagsParserModule module = new JournalTagsParserModule();

	@Before
	public void setUp() throws Exception {
		// The module writes through its private tagStoreWriteTags field; swapping in a stub
		// captures every outgoing tag in written.
		Field field = JournalTagsParserModule.class.getDeclaredField("tagStoreWriteTags");
		field.setAccessible(true);
		field.set(module, new ITagStoreLocal.WriteTags() {
			public void writeTag(Tag tag, String parent) {
				written.add(tag);
			}

			public void addTagDeliveryListener(ITagDeliveryListener listener) {
			}

			public void removeTagDeliveryListener(ITagDeliveryListener listener) {
			}

			public void addTagQueueStateListener(ITagQueueStateListener listener) {
			}

			public void removeTagQueueStateListener(ITagQueueStateListener listener) {
			}
		});
	}

	/**
	 * Writes a string journal tag with quality 192 and an address property, then returns the last
	 * tag the module passed on, whether rewritten or not.
	 */
	private Tag write(String name, String value, long time) {
		StringTag tag = new StringTag();
		tag.setName(name);
		tag.setValue(value);
		tag.setTimeStamp(time);
		tag.setQuality(192);
		tag.getProperties().put("address", 3);
		module.writeTag(tag, "test");
		return written.get(written.size() - 1);
	}

	@Test
	public void eventCodeGivesTagSuffix() {
		// Code 1 turns JR___ into CNTOF and the value into the long 1; the timestamp and the
		// address property carry over.
		Tag tag = write("M#JR___", "1,Meter OFF", 10);
		assertEquals("M#CNTOF", tag.getName());
		assertEquals(1L, tag.getValue());
		assertEquals(10, tag.getTimeStamp());
		assertEquals(3, tag.getProperties().get("address"));
		assertEquals("M#ONFC_", write("M#JR___", "12,Phase C ON", 10).getName());
	}

	@Test
	public void unknownCodeOrOtherTagPassesUnchanged() {
		// Code 99 has no suffix and x cannot be parsed as a code; both keep the original name.
		assertEquals("M#JR___", write("M#JR___", "99,Перепрограммирование", 10).getName());
		assertEquals("M#JR___", write("M#JR___", "x,bad", 10).getName());
		assertEquals("M#STATE", write("M#STATE", "1,Meter OFF", 10).getName());
		LongTag longTag = new LongTag();
		longTag.setName("L#JR___");
		// A LongTag is handed on as the same object.
		module.writeTag(longTag, "test");
		assertSame(longTag, written.get(written.size() - 1));
	}

	@Test
	public void timeCorrectionGivesDelta() throws Exception {
		// 17:07:55 in the message minus the 17:07:50 event time gives the tag value of 5000 ms.
		long eventTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("05.12.2010 17:07:50").getTime();
		Tag tag = write("M#JR___", "3,Time correction [New Time: 05.12.2010 17:07:55]", eventTime);
		assertEquals("M#TMCOR", tag.getName());
		assertEquals(5000L, tag.getValue());
	}

	@Test
	public void mainShowsSampleConversions() {
		final List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// main logs its sample conversions to the EN.JournalTagsParser logger; the handler
		// collects the messages so the test can look for three rewritten names.
		Logger.getLogger("EN.JournalTagsParser").addHandler(handler);
		JournalTagsParserModule.main(new String[0]);
		assertTrue(messages.contains("Новое имя тега = PS35_#1023#MV6__#001#CNTOF"));
		assertTrue(messages.contains("Новое имя тега = PS35_#1023#MV6__#001#TMCOR"));
		assertTrue(messages.contains("Новое имя тега = PS35_#1023#MV6__#001#OFFA_"));
	}
}
