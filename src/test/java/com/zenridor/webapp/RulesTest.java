/*
 * Unit tests that need no broker or Spring context: they parse block addresses, rebuild values
 * from stored blocks and render answer rows directly.
 */
package com.zenridor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenridor.webapp.models.BlockParameter;
import com.zenridor.webapp.utils.ResponseRowSetCreater;
import com.zenridor.webapp.utils.ValueCalculator;

import java.security.InvalidParameterException;
import java.util.Map;

import org.junit.Test;

/**
 * The rules that reading values rests on: block addresses, building a value from stored blocks,
 * and the answer's rows.
 */
public class RulesTest {
	private static void assertBits(String block, int start, int end) {
		BlockParameter parameter = BlockParameter.parse(block);
		// The block text is the assertion message, so a failure names the block.
		assertEquals(block, start, parameter.getStartBitAddress());
		assertEquals(block, end, parameter.getEndBitAddress());
	}

	@Test
	public void blockBitAddresses() {
		assertBits("SR.0.1:3.2-4", 17, 21);
		assertBits("V.0.1:3.2-4", 26, 30);
		// Underscores are parsed like dots.
		assertBits("V_0_2:3-4", 24, 56);
		assertBits("X.0.1:3-4", 2, 6);
		assertBits("X.0.2:3-4", 16, 48);
		assertBits("X.0.4:2-1", 16, 32);
		assertBits("X.0.6:2-1", 32, 64);
		// X.0.9 gives -1 for both ends instead of throwing.
		assertBits("X.0.9:1-1", -1, -1);
	}

	@Test
	public void parseRefusesTextWithoutColonOrDash() {
		assertThrows(InvalidParameterException.class, () -> BlockParameter.parse("V.0.2"));
		// Text with no colon, and text with a colon but no dash, are both refused.
		assertThrows(InvalidParameterException.class, () -> BlockParameter.parse("V.0.2:3"));
	}

	@Test
	public void valuesAreBuiltFromAdjacentStoredBlocksOnly() {
		ValueCalculator adjacent = new ValueCalculator(Map.of("V.0.2:0-2", "0A0B", "V.0.2:2-2", "0C0D"));
		// Bytes 1 and 2 come from the two adjacent blocks "0A0B" and "0C0D", giving "0B0C".
		assertEquals("0B0C", adjacent.getValue(BlockParameter.parse("V.0.2:1-2")));
		assertEquals("03", adjacent.getValue(BlockParameter.parse("V.0.1:2.2-4")));
		ValueCalculator gap = new ValueCalculator(Map.of("V.0.2:0-1", "0A", "V.0.2:2-1", "0C"));
		// The blocks hold only bytes 0 and 2, so reading bytes 0 to 2 crosses the gap at byte 1
		// and throws.
		assertThrows(InvalidParameterException.class, () -> gap.getValue(BlockParameter.parse("V.0.2:0-3")));
	}

	@Test
	public void rowsRenderWithAndWithoutValue() {
		ResponseRowSetCreater rows = new ResponseRowSetCreater();
		rows.addRow("1", "0", "0A");
		rows.addRow("2", "-1");
		// The "," entry yields no row, so there are three rows in all, and the error row carries
		// e='-2'.
		rows.addRows(ResponseRowSetCreater.createErrorResponseRows(new String[] { "3,V.0.2:0-1", "," }));
		assertEquals("<rs><r i='1' e='0' v='0A'/><r i='2' e='-1'/><r i='3' e='-2'/></rs>", rows.toString());
	}
}
