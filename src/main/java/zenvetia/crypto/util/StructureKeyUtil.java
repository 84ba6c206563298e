package zenvetia.crypto.util;

import java.util.Arrays;

/**
 * 구조화된 대칭키: [알고리즘 코드 1바이트][키 길이 1바이트][키][IV]. 알고리즘 코드는 GPKI API 의
 * SYM_ALG_ 값(DES 0x10, 3DES 0x20, SEED 0x30, ARIA 0x50)이다.
 */
public class StructureKeyUtil {

	public String algorithmCode2AlgorithmName(byte[] structure) throws Exception {
		switch (structure[0]) {
		case 0x10: return "DES/CBC/PKCS5";
		case 0x20: return "3DES/CBC/PKCS5";
		case 0x30: return "SEED/CBC/PKCS5";
		case 0x50: return "ARIA/CBC/PKCS5";
		default: throw new Exception("알 수 없는 알고리즘 코드입니다: " + structure[0]);
		}
	}

	public byte[] getSymetricKey(byte[] structure) {
		return Arrays.copyOfRange(structure, 2, 2 + structure[1]);
	}

	public byte[] getIv(byte[] structure) {
		return Arrays.copyOfRange(structure, 2 + structure[1], structure.length);
	}
}
