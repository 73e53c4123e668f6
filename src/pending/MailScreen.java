public class MailScreen {
}
