/**
 * Holds two ascending integer tables, of fifteen and sixteen entries, as constants.
 */
public final class TimingTables
{
	static final int[] sweepTable =
	{ 125, 134, 143, 152, 161, 170, 179, 188, 197, 206, 215, 224, 233, 242, 251 };

	static final int[] sweepTableHigh =
	{ 310, 320, 328, 336, 346, 354, 362, 374, 386,
			396, 406, 422, 430, 438, 446, 458 };

}
