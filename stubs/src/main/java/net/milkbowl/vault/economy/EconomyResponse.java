// Stand-in for Vault's economy API, which no registry here serves: whether a withdrawal or
// deposit went through.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    private final boolean success;

    /**
     * Vault's response also carries the amount, balance and an error message; here it holds only
     * success.
     */
    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
