/*
 * Intercepts tag writes to a tag store and forwards every read, config and listener call unchanged
 * to three injected store views. A string tag whose name ends with the journal suffix is parsed:
 * the number before its first comma picks a replacement suffix, and a long tag with the same
 * prefix, quality, timestamp and properties is written in place of the source tag. That long tag
 * holds 1, or for code 3 the millisecond gap between the date after the first colon and the source
 * timestamp. Tags that don't match the suffix, or that have an unparsable or unmapped code, pass
 * through unchanged; test repeats the parsing with logging only, and main feeds it sample events.
 */
package ru.g4.energy.jrparser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import ru.g4.itaka2.ComposeMember;
import ru.g4.itaka2.IModule;
import ru.g4.jrde.IInternalTagBuffer;
import ru.g4.jrde.ITagDeliveryListener;
import ru.g4.jrde.ITagStoreLocal;
import ru.g4.jrde.ITagValueListener;
import ru.g4.jrde.TagContainer;
import ru.g4.jrde.TagDescription;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.StringTag;
import ru.g4.jrde.tag.Tag;
import ru.g4.util.ITagQueueStateListener;

public class JournalTagsParserModule implements IModule, ITagStoreLocal.Config, ITagStoreLocal.ReadTags,
		ITagStoreLocal.WriteTags {
	
	
	
	/**
	 * Read once from a system property when the class loads, so setting the property later has no
	 * effect on the suffix matched or stripped.
	 */
	public final static String JR_TAG_NAME = System.getProperty("ru.g4.energy.jr_tag_suffix", "JR___");
	
	/**
	 * Filled only by the static block below; codes outside 1 to 12 get null here, which makes
	 * writeTag pass the source tag through unchanged.
	 */
	private final static Map<Integer, String> jrCodeToTagSuffixMap = new HashMap<>();
	
	static {
		jrCodeToTagSuffixMap.put( 1, "CNTOF");
		jrCodeToTagSuffixMap.put( 2, "CNTON");
		jrCodeToTagSuffixMap.put( 3, "TMCOR");
		jrCodeToTagSuffixMap.put( 4, "CNTOP");
		jrCodeToTagSuffixMap.put( 5, "CNTCL");
		jrCodeToTagSuffixMap.put( 6, "PRLOG");
		
		jrCodeToTagSuffixMap.put( 7, "OFFA_");
		jrCodeToTagSuffixMap.put( 8, "ONFA_");
		jrCodeToTagSuffixMap.put( 9, "OFFB_");
		jrCodeToTagSuffixMap.put(10, "ONFB_");
		jrCodeToTagSuffixMap.put(11, "OFFC_");
		jrCodeToTagSuffixMap.put(12, "ONFC_");
	}
	
	
	private Logger log = Logger.getLogger("EN.JournalTagsParser");
	
	
	public String getG4SectionName() {
		return "Invert";
	}
	
	
	/**
	 * All forwarding methods use the injected fields below, so calling them before
	 * tagStoreReadTags, tagStoreWriteTags or tagStoreConfig is set throws NullPointerException.
	 */
	@Override
	public void addLocalTagsListener(ITagValueListener listener) throws NullPointerException {
		tagStoreReadTags.addLocalTagsListener(listener);
	}
	
	@Override
	public void addTagListener(ITagValueListener listener) throws NullPointerException {
		tagStoreReadTags.addTagListener(listener);
	}
	
	@Override
	public Tag getLastTagValue(String name){
		return tagStoreReadTags.getLastTagValue(name);
	}
	
	@Override
	public Tag readTagValue(String name){
		return tagStoreReadTags.readTagValue(name);
		
	}
	
	
	@Override
	public IInternalTagBuffer registerInternalTagBuffer(String moduleName) {
		return tagStoreReadTags.registerInternalTagBuffer(moduleName);
	}
	
	@Override
	public void removeTagListener(ITagValueListener listener) throws NullPointerException {
		tagStoreReadTags.removeTagListener(listener);
	}
	
	
	/**
	 * The three fields are all composed from the same "TagStore" member, each seen through one of
	 * the interfaces this class also implements.
	 */
	@ComposeMember("TagStore")
	private ITagStoreLocal.WriteTags tagStoreWriteTags;
	
	@ComposeMember("TagStore")
	private ITagStoreLocal.ReadTags tagStoreReadTags;
	
	@ComposeMember("TagStore")
	private ITagStoreLocal.Config tagStoreConfig;
	
	
	private String role;
	
	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	@Override
	public void addTagDeliveryListener(ITagDeliveryListener listener) throws NullPointerException {
		tagStoreWriteTags.addTagDeliveryListener(listener);
	}
	
	@Override
	public void addTagQueueStateListener(ITagQueueStateListener listener) {
		tagStoreWriteTags.addTagQueueStateListener(listener);
	}
	
	
	@Override
	public void removeTagDeliveryListener(ITagDeliveryListener listener) {
		tagStoreWriteTags.removeTagDeliveryListener(listener);
	}
	
	@Override
	public void removeTagQueueStateListener(ITagQueueStateListener listener) {
		tagStoreWriteTags.removeTagQueueStateListener(listener);
	}
	
	
	@Override
	public Map<String, TagDescription> getConfigTagList() {
		return tagStoreConfig.getConfigTagList();
	}
	
	@Override
	public TagDescription getTagDescription(String name) {
		return tagStoreConfig.getTagDescription(name);
	}
	
	@Override
	public int size() {
		return tagStoreConfig.size();
	}
	
	@Override
	public Iterator<TagContainer> iterator() {
		return tagStoreConfig.iterator();
	}
	
	
	@Override
	public void writeTag(Tag tag, String parent){
		
		// Cleared only once a replacement tag has been written, so each call writes exactly one
		// tag: the replacement or the original.
		boolean sendSourceTag = true;
		
		if (tag instanceof StringTag && tag.getName().endsWith(JR_TAG_NAME)) {
			
			StringTag jrTag = (StringTag) tag;
			
			String tagValue = jrTag.getValue();
			
			log.info("Получен тег события " + jrTag);
			
			//грабим код события
			int indexOf = tagValue.indexOf(",");
			
			// Requires at least one character before the comma; with no comma or a leading comma
			// nothing is parsed. For "1,Meter OFF" the index is 1 and the code string is "1".
			if (indexOf > 0) {
				
				String codeStr = tagValue.substring(0, indexOf);
				
				try {
					// A code with spaces or letters throws NumberFormatException, caught below,
					// and the source tag is then written unchanged.
					int codeInt = Integer.parseInt(codeStr);
					
					String tagSuffix = jrCodeToTagSuffixMap.get(codeInt);
					
					log.info("Разобрали код события = " + codeInt + " новый суффикс = " + tagSuffix);
					
					if (tagSuffix != null) {
						
						//грабим префикс тега
						String tagPrefix = jrTag.getName().substring(0, jrTag.getName().length() - JR_TAG_NAME.length());
						
						log.info("TagPrefix = " + tagPrefix);
						
						// The prefix is the name minus the suffix length:
						// "PS35_#1023#MV6__#001#JR___" with code 1 becomes
						// "PS35_#1023#MV6__#001#CNTOF".
						String newTagName = tagPrefix + tagSuffix;
						
						log.info("Новое имя тега = " + newTagName);
						
						LongTag newTag = new LongTag();
						newTag.setName(newTagName);
						newTag.setQuality(jrTag.getQuality());
						newTag.setTimeStamp(jrTag.getTimeStamp());
						// Value 1 marks that the event occurred; only code 3 replaces it below.
						newTag.setValue(1L);
						
						newTag.getProperties().putAll(jrTag.getProperties());
						
						if (codeInt == 3) {
							//Time correction
							
							//[New Time: 30.11.2010 07:52:00]
							int dateStartIndex = tagValue.indexOf(":");
							
							if (dateStartIndex > 0) {
								
								String newDateStr = tagValue.substring(dateStartIndex + 1);
								
								newDateStr = newDateStr.trim();
								
								newDateStr = newDateStr.substring(0, 19); //берем часть чтобы получить 19.11.2010 07:52:00
								
								// A new formatter per call; it parses in the JVM's default time
								// zone with default lenient rules.
								DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
								
								try {
									
									Date parse = dateFormat.parse(newDateStr);
									
									log.info("newDateStr = \"" + newDateStr + "\"  newDate = " + parse);
									
									// Parsed epoch milliseconds minus the source tag's timestamp,
									// so a positive value means the new time is later than the
									// timestamp.
									long corrDelta = parse.getTime() - jrTag.getTimeStamp();
									
									newTag.setValue(corrDelta); 
									
								} catch (ParseException e) {
									// On a parse failure the value stays 1 and the replacement tag
									// is still written.
									log.info("Не удалось разобрать строку даты \"" + newDateStr + "\"");
								}
								
							}
							
							
						}
						
						// Written under the same parent as the source would have been; the source
						// tag itself is then dropped.
						tagStoreWriteTags.writeTag(newTag, parent);
						
						sendSourceTag = false;
					}
					
				} catch (NumberFormatException ex) {
					log.info("Не удалось разобрать код события = \"" + codeStr + "\"");
				}
			}
		}
		
		if (sendSourceTag)
			tagStoreWriteTags.writeTag(tag, parent);
	}
	
	
	
	
	
	/**
	 * Same parsing as writeTag but writes nothing and touches no injected field, so it runs on an
	 * instance with no store; properties are copied after the time correction here, unlike in
	 * writeTag.
	 */
	public void test(Tag tag, String parent){
		
		boolean sendSourceTag = true;
		
		if (tag instanceof StringTag && tag.getName().endsWith(JR_TAG_NAME)) {
			
			StringTag jrTag = (StringTag) tag;
			
			String tagValue = jrTag.getValue();
			
			log.info("Получен тег события " + jrTag);
			
			//грабим код события
			int indexOf = tagValue.indexOf(",");
			
			if (indexOf > 0) {
				
				String codeStr = tagValue.substring(0, indexOf);
				
				try {
					int codeInt = Integer.parseInt(codeStr);
					
					String tagSuffix = jrCodeToTagSuffixMap.get(codeInt);
					
					log.info("Разобрали код события = " + codeInt + " новый суффикс = " + tagSuffix);
					
					if (tagSuffix != null) {
						
						//грабим префикс тега
						String tagPrefix = jrTag.getName().substring(0, jrTag.getName().length() - JR_TAG_NAME.length());
						
						log.info("TagPrefix = " + tagPrefix);
						
						String newTagName = tagPrefix + tagSuffix;
						
						log.info("Новое имя тега = " + newTagName);
						
						LongTag newTag = new LongTag();
						newTag.setName(newTagName);
						newTag.setQuality(jrTag.getQuality());
						newTag.setTimeStamp(jrTag.getTimeStamp());
						newTag.setValue(1L);
						
						if (codeInt == 3) {
							//Time correction
							
							//[New Time: 30.11.2010 07:52:00]
							int dateStartIndex = tagValue.indexOf(":");
							
							if (dateStartIndex > 0) {
								
								String newDateStr = tagValue.substring(dateStartIndex + 1);
								
								newDateStr = newDateStr.trim();
								
								newDateStr = newDateStr.substring(0, 19); //берем часть чтобы получить 19.11.2010 07:52:00
								
								DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
								
								try {
									
									Date parse = dateFormat.parse(newDateStr);
									
									log.info("newDateStr = \"" + newDateStr + "\"  newDate = " + parse);
									
									long corrDelta = parse.getTime() - jrTag.getTimeStamp();
									
									newTag.setValue(corrDelta); 
									
								} catch (ParseException e) {
									log.info("Не удалось разобрать строку даты \"" + newDateStr + "\"");
								}
								
							}
							
						}
						
						newTag.getProperties().putAll(jrTag.getProperties());
						
						// Only logs the tag that writeTag would send to the store.
						log.info("Пишем тег в TagStore " + newTag);
						sendSourceTag = false;
					}
					
				} catch (NumberFormatException ex) {
					log.info("Не удалось разобрать код события = \"" + codeStr + "\"");
				}
			}
		}
		
		if (sendSourceTag) {
			log.info("Пишем тег в TagStore " + tag);
		}
	}
	
	
	
	
	/**
	 * Sets two system properties and runs four sample events through test on a fresh, uninjected
	 * instance.
	 */
	public static void main(String[] args) {
	    System.setProperty("ru.g4.xjndi.node.name", "qqq.node.name");
	    System.setProperty("ru.g4.xjndi.java.naming.provider.url.list.write", "");
	    JournalTagsParserModule module = new JournalTagsParserModule();
	    
	    String parent = "QQQ";
	    
	    StringTag tag = new StringTag();
	    tag.setName("PS35_#1023#MV6__#001#JR___");
	    tag.setValue("1,Meter OFF");
	    // Code 1 maps to CNTOF, so a replacement tag with value 1 is logged.
	    module.test(tag, parent);
	    
	    tag = new StringTag();
	    tag.setName("PS35_#1023#MV6__#001#JR___");
	    tag.setValue("3,Time correction [New Time: 05.12.2010 17:07:55]");
	    // Code 3 logs a replacement whose value is the parsed time minus the tag's timestamp,
	    // which is unset here.
	    module.test(tag, parent);
	    
	    tag = new StringTag();
	    tag.setName("PS35_#1023#MV6__#001#JR___");
	    tag.setValue("99,Перепрограммирование");
	    // Code 99 has no entry in the map, so the suffix is logged as null and the source tag is
	    // logged unchanged.
	    module.test(tag, parent);
	    
	    
	    
	    tag = new StringTag();
	    tag.setName("PS35_#1023#MV6__#001#JR___");
	    tag.setValue("7,Phase A OFF");
	    // Code 7 maps to OFFA_.
	    module.test(tag, parent);
	}
	
	
	
	
	
	
}
