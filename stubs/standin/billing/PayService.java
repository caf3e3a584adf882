// Stand-in for the Alipay and WeChat pay SDKs and their pay services, which cannot be had: the
// app's AliPayHelper and WxPayHelper hand it an order and hear whether it was paid. It answers
// unpaid (the user cancelled) unless a test's own call has set it to pay; then it tells the
// merchant's server (the API server stand-in, which registers itself) that the order was paid, as
// the real services notify the app's server, and answers paid.
package standin.billing;

public final class PayService {

    /** The merchant's server, told of each paid order. */
    public interface Merchant {
        void paid(String order);
    }

    private static boolean pays;
    private static Merchant merchant;

    private PayService() {
    }

    /** Only tests call this: the orders handed on from now on are paid. */
    public static void setPays(boolean value) {
        pays = value;
    }

    public static void setMerchant(Merchant value) {
        merchant = value;
    }

    /** Hands on one order (the signed order string or the prepay id); true when it was paid. */
    public static boolean pay(String order) {
        // Every order comes back unpaid until a test calls setPays(true), whereas the real SDKs
        // open a payment screen for the user.
        if (!pays) {
            return false;
        }
        if (merchant != null) {
            merchant.paid(order);
        }
        return true;
    }
}
