/*
 * Holds user-facing message texts as interface constants. These are implicitly public, static and
 * final, so they can be used through the interface name or by any implementing class. Most are
 * Polish. Some have an English counterpart whose name ends in En, a few exist only in English, and
 * one mixes both languages.
 */
package pl.torvavik.os.messages;

public interface UserMessages {

    String passwordResetSentMessage = "Na Twój adres e-mail została wysłana wiadomość, odbierz ją i kliknij link aby wygenerować nowe hasło.";

    String emailNotFoundMessage = "Nie znaleziono adresu e-mail";

    String sslHandshakeErrorMessage = "Unknown SSL handshake exception";

     /**
      * The 60 minutes is only part of the text. Nothing here enforces or computes it.
      */
     String loginBlockedMessage = "Logowanie na Twoje konto zostało zablokowane na 60 minut. Spróbuj później.";

    String invalidLoginEmailOrPasswordMessage = "Nieprawidłowy login, adres e-mail lub hasło";
    String invalidLoginOrPasswordMessage = "Nieprawidłowy login lub hasło.";

    /**
     * English wording of invalidLoginEmailOrPasswordMessage, despite the different name.
     */
    String incorrectLoginMessageEn = "Incorrect login, e-mail address or password";
    String accountNotActivatedMessage = "Twoje konto nie zostało jeszcze aktywowane, sprawdź pocztę i kliknij w link aktywujący.";
    String accountNotActivatedMessageEn = "Your account has not been activated yet, check e-mail and click the activation link.";


    /**
     * Both parts are constants, so they join into a single string at compile time.
     */
    String registrationStartedMessage = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. " +
            "Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";

    String registrationStartedMessageEn =
            "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. " +
                    "If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";

    String connectionProblemMessage = "Problem z połączeniem internetowym lub serwer niedostępny. Sprawdź połączenie internetowe lub spróbuj ponownie później.";

     String unexpectedErrorMessage = "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.";
     /**
      * English only; it has no Polish counterpart.
      */
     String messageAlreadyConsumedMessage ="The Message was reset or consumed already!";

     String connectionTimeoutMessage = "Problem z połączeniem  - przekroczono czas połączenia - spróbuj ponownie / lub zwiększ TimeOut w opcjach / lub sprawdź połączenie.";

    String connectionRefusedMessage = "Problem z połączeniem  - serwer odmawia połączenia lub połączenie jest blokowane. Sprawdź ustawienia firewall!";

     String loggedInMessage="Logged In";
     String maintenanceMessage="Trwa modernizacja serwisu datezone...";
     String maintenanceMessageEn ="Datezone server is in maintenance mode...";
     /**
      * A single string holding both the Polish and the English wording, separated by a slash.
      */
     String captchaDetectedMessage = "CF - wykryto captcha / captcha was detected";

     String serverOfflineMessage="Serwer DATEZONE OFFLINE - chwilowo niedostępny";

     String consentErrorMessage = "Wystąpił nieoczekiwany błąd przy pobieraniu informacji o zgodzie spróbuj ponownie lub skontaktuj się z deweloperem";

     String loginRedirectErrorMessage="Wystąpił nieoczekiwany błąd! Przekierowanie po zalogowaniu nie prowadzi do strony użytkownika!";
     String dnsResolutionErrorMessage="Wystąpił problem z translacją\u00a0nazwy serwera na adres ip. Sprawdź poprawność połączenia lub ustawienia serwerów DNS";

     String credentialsRejectedMessage="Podane dane uwierzytelniające zostały odrzucone.";

     /**
      * Empty string constant for callers that need a message value with no text.
      */
     String emptyText="";
     /**
      * Also uses a non-breaking space, before the last phrase.
      */
     String previousSessionLoginErrorMessage="Nie można zalogować, gdyż dane poprzedniej sesji na urządzeniu są niepoprawne i zostały odrzucone, sesja wygasła, lub zmieniono hasło w serwisie. Zaloguj się\u00a0za pomocą aktualnego hasła";
     String fileNotFoundMessage = "Wystąpił błąd 404: nie znaleziono pliku.";

     /**
      * Asks the user to try loading the profile again after a server timeout.
      */
     String profileLoadTimeoutMessage = "Przekroczono czas połączenia z serwerem. Spróbuj ponownie wczytać profil!";

}
