package com.ixrilor.pingyin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AssortPinyinListTest {
	/** Groups and sorts the way RelatorAdapter.sort() does, and lists "KEY:name,name" per group. */
	@Test
	public void groupsChineseAndLatinNamesByPinyinInitial() {
		AssortPinyinList assort = new AssortPinyinList();
		LanguageComparator_CN cnSort = new LanguageComparator_CN();
		for (String name : Arrays.asList("张三", "Zoe", "123", "林", "alice", "吕布", "Bob", "李四")) {
			assort.getHashList().add(name);
		}
		assort.getHashList().sortKeyComparator(cnSort);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < assort.getHashList().size(); i++) {
			List<String> names = assort.getHashList().getValueListIndex(i);
			Collections.sort(names, cnSort);
			StringBuilder sb = new StringBuilder(assort.getFirstChar(names.get(0))).append(':');
			for (String name : names) {
				sb.append(name).append(name == names.get(names.size() - 1) ? "" : ",");
			}
			shown.add(sb.toString());
		}
		assertEquals(Arrays.asList("A:alice", "B:Bob", "L:李四,林,吕布", "Z:张三,Zoe", "#:123"), shown);
	}
}
