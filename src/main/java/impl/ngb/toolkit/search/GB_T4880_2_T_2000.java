/*
 * Answers whether a string is a language code of the standard, and maps terminology codes to
 * bibliographic ones. When the class loads, CODES is split into the set ALL. The static block then
 * reads T_B in pairs, filling B3 and adding each bibliographic code to ALL, so both forms pass
 * isExist. getB3Code starts by calling isExist, so it returns null for exactly the strings isExist
 * rejects.
 */
package impl.ngb.toolkit.search;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The three-letter language codes of GB/T 4880.2-2000, which are those of ISO 639-2: one code per
 * language, and for twenty languages a bibliographic (B) code beside the terminology (T) code.
 * qaa to qtz are reserved for local use.
 */
public final class GB_T4880_2_T_2000
{
	/** The terminology code of each language, or its only code. */
	private static final String CODES = "aar abk ace ach ada ady afa afh afr ain aka akk ale alg alt amh ang anp apa ara arc arg "
			+ "arn arp art arw asm ast ath aus ava ave awa aym aze bad bai bak bal bam ban bas bat bej "
			+ "bel bem ben ber bho bih bik bin bis bla bnt bod bos bra bre btk bua bug bul byn cad cai "
			+ "car cat cau ceb cel ces cha chb che chg chk chm chn cho chp chr chu chv chy cmc cnr cop "
			+ "cor cos cpe cpf cpp cre crh crp csb cus cym dak dan dar day del den deu dgr din div doi "
			+ "dra dsb dua dum dyu dzo efi egy eka ell elx eng enm epo est eus ewe ewo fan fao fas fat "
			+ "fij fil fin fiu fon fra frm fro frr frs fry ful fur gaa gay gba gem gez gil gla gle glg "
			+ "glv gmh goh gon gor got grb grc grn gsw guj gwi hai hat hau haw heb her hil him hin hit "
			+ "hmn hmo hrv hsb hun hup hye iba ibo ido iii ijo iku ile ilo ina inc ind ine inh ipk ira "
			+ "iro isl ita jav jbo jpn jpr jrb kaa kab kac kal kam kan kar kas kat kau kaw kaz kbd kha "
			+ "khi khm kho kik kin kir kmb kok kom kon kor kos kpe krc krl kro kru kua kum kur kut lad "
			+ "lah lam lao lat lav lez lim lin lit lol loz ltz lua lub lug lui lun luo lus mad mag mah "
			+ "mai mak mal man map mar mas mdf mdr men mga mic min mis mkd mkh mlg mlt mnc mni mno moh "
			+ "mon mos mri msa mul mun mus mwl mwr mya myn myv nah nai nap nau nav nbl nde ndo nds nep "
			+ "new nia nic niu nld nno nob nog non nor nqo nso nub nwc nya nym nyn nyo nzi oci oji ori "
			+ "orm osa oss ota oto paa pag pal pam pan pap pau peo phi phn pli pol pon por pra pro pus "
			+ "que raj rap rar roa roh rom ron run rup rus sad sag sah sai sal sam san sas sat scn sco "
			+ "sel sem sga sgn shn sid sin sio sit sla slk slv sma sme smi smj smn smo sms sna snd snk "
			+ "sog som son sot spa sqi srd srn srp srr ssa ssw suk sun sus sux swa swe syc syr tah tai "
			+ "tam tat tel tem ter tet tgk tgl tha tig tir tiv tkl tlh tli tmh tog ton tpi tsi tsn tso "
			+ "tuk tum tup tur tut tvl twi tyv udm uga uig ukr umb und urd uzb vai ven vie vol vot wak "
			+ "wal war was wen wln wol xal xho yao yap yid yor ypk zap zbl zen zgh zha zho znd zul zun "
			+ "zxx zza ";

	/** Terminology code, then its bibliographic code. */
	private static final String T_B = "bod tib ces cze cym wel deu ger ell gre eus baq fas per fra fre hye arm isl ice kat geo "
			+ "mkd mac mri mao msa may mya bur nld dut ron rum slk slo sqi alb zho chi ";

	/**
	 * split drops the trailing empty string that the final space would produce, so ALL never holds
	 * an empty code.
	 */
	private static final Set<String> ALL = new HashSet<String>(Arrays.asList(CODES.split(" ")));

	/**
	 * Keyed by terminology code only. A bibliographic code is not a key, so getB3Code returns it
	 * unchanged.
	 */
	private static final Map<String, String> B3 = new HashMap<String, String>();

	/**
	 * Runs after ALL and B3 exist, because static initializers run in textual order.
	 */
	static
	{
		String[] pairs = T_B.split(" ");
		// The test i + 1 < length reads whole pairs only, so an unpaired last code would be
		// skipped rather than throw.
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			B3.put(pairs[i], pairs[i + 1]);
			ALL.add(pairs[i + 1]);
		}
	}

	private GB_T4880_2_T_2000()
	{
	}

	/**
	 * @return true for a code of the standard, terminology or bibliographic, lower case
	 */
	public static boolean isExist(String code)
	{
		// Case-sensitive, so upper-case codes never match. String.matches needs the whole string
		// to fit, so the pattern accepts qaa to qtz: qab gives true, and qua gives false because u
		// comes after t.
		return code != null && (ALL.contains(code) || code.matches("q[a-t][a-z]"));
	}

	/**
	 * @return the bibliographic code of a terminology code (zho gives chi), the code itself for a
	 *         language with one code or for a bibliographic code, null for an unknown code
	 */
	public static String getB3Code(String code)
	{
		if (!isExist(code))
			return null;
		String b3 = B3.get(code);
		// fra gives fre. fre is not a key, so it gives fre. A code with a single form gives
		// itself.
		return b3 != null ? b3 : code;
	}
}
