package pl.torvavik.projects.android.datezone.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.utils.files.UtilsFiles;

public class GZipFileUtils extends UtilsFiles {
	/**
	 * <p>
	 * Metoda kompresująca obiekt odczytany z pliku i
	 * zapisująca go w katalogu cache
	 * </p>
	 *
	 * @param context
	 *            kontekst androida
	 * @param inputGZipFile
	 *            plik do kompresji
	 * @return obiekt pliku po kompresji
	 * @throws IOException
	 *             kiedy zapis lub odczyt się nie powiedzie
	 */
	public static File compressToGZip( Context context,File inputGZipFile)
			throws IOException {

		/***
		 * Pobieramy nazwę pliku wejściowego bez rozszerzenia
		 */
		String fileName = inputGZipFile.getName().split("\\.")[0];

		/***
		 * Odczyt obiektu z pliku wejściowego
		 */
		Object oRes = new UserDirectoryController<Object>(context)
				.readObjectData(inputGZipFile);

		/**
		 * Zapis w cacheDirs.
		 */
		File dir = context.getCacheDir();

		/**
		 * Utworzenie pliku o nazwie (bez rozszerzenia w "zipowanej wersji")
		 */
		File compressedFile = new File(dir, fileName + ".gzip");

		/**
		 * Zapis skompresowanego obiektu do utworzonego pliku
		 */
		saveGZipObject(oRes,compressedFile.getCanonicalPath());

		/***
		 * zwracamy do wywołującego plik, który został skompresowany
		 */
		return compressedFile;
	}

	/**
	 * Metoda dekompresująca obiekt ze zkompresowanego pliku i
	 * zapisująca obiekt w katalogu cache.
	 *
	 * @param context
	 *            kontekst androida
	 * @param inputGZipFile
	 *            obiekt pliku kompresowanego
	 * @return plik po dekompresji
	 * @throws IOException
	 *             kiedy zapis lub odczyt pliku się nie powiedzie
	 */
	public static File decompressFromGZip( Context context,File inputGZipFile) throws IOException {

		/***
		 * Pobieramy nazwę pliku wejściowego bez rozszerzenia
		 */
		String fileName = inputGZipFile.getName().split("\\.")[0];

		/**
		 * Zapis do katalogu cache
		 */
		File dir = context.getCacheDir();

		/**
		 * Utworzenie pliku o nazwie (bez rozszerzenia) - bez "zipowania"
		 */
		File unZipedFile = new File(dir,fileName+".unziped");

		/***
		 * Ekstrakcja danych ze skompresowanego gzipem pliku
		 */
		Object oRes = loadGZipObject(inputGZipFile.getCanonicalPath());

		/***
		 * Zapis obiektu do pliku
		 */
		new UserDirectoryController<Object>(context).saveData(oRes, unZipedFile);

		/***
		 * Zwracamy plik po dekompresji do wywołującego
		 */
		return unZipedFile;
	}

}
