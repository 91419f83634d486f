/*
 * Automates a web trading terminal inside a WebView. The Kotlin side is a small state machine:
 * login flags, at most one signal waiting for login, a FIFO of order batches, and a current batch
 * whose orders go out one at a time. Each step injects a self-contained script built on the shared
 * JavaScript helpers and arms a main-thread timeout. The script answers through Bridge, and
 * finishLogin or finishOrder cancel that timeout, call back and move on. Only the trader
 * registered last for a WebView acts or reports; older ones fall silent.
 */
package com.velmeza.tradelinkea.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velmeza.tradelinkea.api.models.Signal
import org.json.JSONObject
import java.util.Locale
import java.util.WeakHashMap

/**
 * Drives a MetaTrader web terminal inside [webView]: loads the terminal of [credentials], logs in
 * with its account and places the orders of a signal. The page reports back through the
 * JavaScript interface [BRIDGE_NAME]; every result reaches [callback] on the main thread.
 *
 * The caller's user agent and WebViewClient are kept. Without a WebViewClient of its own the
 * trader installs one and logs in by itself once the terminal page has loaded; a caller with its
 * own client calls [login] from it.
 */
class WebViewTrader(
    private val webView: WebView,
    private val credentials: TradingCredentials,
    private val callback: WebViewTraderCallback
) {

    companion object {
        private const val TAG = "WebViewTrader"
        /**
         * The scripts reach Bridge through window.$BRIDGE_NAME, the same name it is registered
         * under.
         */
        const val BRIDGE_NAME = "WebViewTraderBridge"
        private const val LOGIN_DELAY_MS = 1500L
        /**
         * Longer than the login script's own waits (30 s for the form plus 30 s after submitting,
         * 60 s in all), so the script normally reports first and this fires only when it never
         * answers.
         */
        private const val LOGIN_TIMEOUT_MS = 70_000L
        /**
         * Above the order script's waits of 15 s for the order window and 20 s for confirmation,
         * 35 s in all.
         */
        private const val ORDER_TIMEOUT_MS = 45_000L

        // The trader last built for each WebView; reports of an abandoned one are dropped.
        private val activeTraders = WeakHashMap<WebView, WebViewTrader>()
    }

    /**
     * All state is read and changed on the main thread: bridge reports, timeouts and the delayed
     * login are all posted through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set once the terminal URL is loaded, so signals arriving before login load it only once.
     */
    private var terminalRequested = false
    private var loginInProgress = false
    private var loggedIn = false

    /**
     * Only one signal waits for login; a second call before login replaces both the signal and its
     * count.
     */
    private var pendingSignal: Signal? = null
    private var pendingCount = 1
    /**
     * Every signal accepted after login, compared by equals; nothing removes entries, so an equal
     * signal is refused for this trader's lifetime.
     */
    private val startedSignals = mutableListOf<Signal>()

    // The batch being placed, one order at a time
    private var batchSignal: Signal? = null
    private var batchCount = 0
    private var orderNumber = 0
    private val queuedBatches = ArrayDeque<Pair<Signal, Int>>()

    private val loginTimeout = Runnable { finishLogin(false, "Login timed out: no answer from the terminal") }
    /**
     * Reads orderNumber when it fires, which is the order still awaited, so finishOrder accepts it
     * as that order's failure.
     */
    private val orderTimeout = Runnable { finishOrder(orderNumber, false, "No answer from the terminal") }

    init {
        // Registering replaces any earlier trader for this WebView; from then on that trader fails
        // isActive and ignores calls and reports.
        activeTraders[webView] = this
        prepareWebView()
    }

    private val isActive: Boolean
        get() = activeTraders[webView] === this

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun prepareWebView() {
        // The user agent and the other settings stay as the caller set them.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The interface becomes visible to pages loaded after this call, so it is added here,
        // before loadTradingTerminal loads the terminal.
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)

        val current = webView.webViewClient
        // A null client, a plain WebViewClient, or a TraderClient left by an earlier trader is
        // replaced by this trader's own; any other client belongs to the caller and stays.
        if (current == null || current.javaClass == WebViewClient::class.java || current is TraderClient) {
            webView.webViewClient = TraderClient()
        } else {
            Log.d(TAG, "Keeping the caller's WebViewClient; the caller starts the login")
        }
    }

    /** Loads the web terminal saved in the credentials (`server` is its URL). */
    fun loadTradingTerminal() {
        terminalRequested = true
        Log.d(TAG, "Loading ${credentials.platformType} terminal: ${credentials.server}")
        webView.loadUrl(credentials.server)
    }

    /**
     * Fills and submits the terminal's login form. A login that is running or has succeeded is
     * not submitted again.
     */
    fun login() {
        if (!isActive) return
        // TraderClient schedules a login after each page that finishes before login succeeds, so
        // repeated calls land here.
        if (loggedIn || loginInProgress) {
            Log.d(TAG, "Login already ${if (loggedIn) "done" else "in progress"}, not submitted again")
            return
        }
        loginInProgress = true
        Log.d(TAG, "Logging in to ${credentials.platformType} account ${credentials.accountId}")
        webView.evaluateJavascript(loginScript(), null)
        // Armed after the script is injected; finishLogin cancels it, and if it fires first the
        // login counts as failed.
        handler.postDelayed(loginTimeout, LOGIN_TIMEOUT_MS)
    }

    /**
     * Places [count] orders for [signal]. Before login the signal waits (and the terminal is
     * loaded); a signal already started by this trader is not placed again.
     */
    fun executeTrade(signal: Signal, count: Int) {
        if (!isActive) return
        // Before login the duplicate check is skipped; the waiting signal comes back through
        // finishLogin and is checked and recorded then.
        if (!loggedIn) {
            Log.d(TAG, "Not logged in yet: ${signal.symbol} ${signal.type} x$count waits for the login")
            pendingSignal = signal
            pendingCount = count
            if (!terminalRequested) loadTradingTerminal()
            return
        }
        if (startedSignals.contains(signal)) {
            Log.d(TAG, "Signal ${signal.id} ${signal.symbol} already placed, not repeated")
            return
        }
        startedSignals.add(signal)
        // A count below 1 becomes one order: 0 or -3 each place 1.
        queuedBatches.addLast(signal to count.coerceAtLeast(1))
        // Only an idle trader starts at once; otherwise the batch waits until the current batch
        // and those queued before it are done.
        if (batchSignal == null) startNextBatch()
    }

    private fun finishLogin(success: Boolean, message: String) {
        // A report that arrives after the timeout has already failed the login finds
        // loginInProgress false and is dropped, as is any report to an inactive trader.
        if (!isActive || !loginInProgress) return
        handler.removeCallbacks(loginTimeout)
        loginInProgress = false
        if (!success) {
            Log.e(TAG, "Login failed: $message")
            // On failure the waiting signal is kept and runs after a later successful login.
            callback.onLoginFailure(message)
            return
        }
        loggedIn = true
        Log.d(TAG, "Logged in: $message")
        callback.onLoginSuccess()
        // Placed after onLoginSuccess, with the count saved alongside it.
        pendingSignal?.let { signal ->
            pendingSignal = null
            executeTrade(signal, pendingCount)
        }
    }

    private fun startNextBatch() {
        // An empty queue clears batchSignal, which marks the trader idle for the next
        // executeTrade.
        val (signal, count) = queuedBatches.removeFirstOrNull() ?: run { batchSignal = null; return }
        batchSignal = signal
        batchCount = count
        orderNumber = 0
        placeNextOrder()
    }

    private fun placeNextOrder() {
        val signal = batchSignal ?: return
        // With batchCount 3, orders 1, 2 and 3 go out; on the next call orderNumber is 3, not
        // below 3, so the next batch starts.
        if (orderNumber >= batchCount) {
            startNextBatch()
            return
        }
        // Incremented before the script is built, so the number the page reports back is the one
        // finishOrder compares against.
        orderNumber++
        Log.d(TAG, "Placing order $orderNumber/$batchCount: ${signal.type} ${signal.symbol} ${signal.lots}")
        webView.evaluateJavascript(orderScript(signal, orderNumber), null)
        handler.postDelayed(orderTimeout, ORDER_TIMEOUT_MS)
    }

    private fun finishOrder(number: Int, success: Boolean, message: String) {
        val signal = batchSignal
        // Stale reports are dropped: if order 2 times out and order 3 is sent, a late answer for 2
        // no longer matches orderNumber.
        if (!isActive || signal == null || number != orderNumber) return
        handler.removeCallbacks(orderTimeout)
        val text = "Order $number/$batchCount ${signal.type} ${signal.symbol} ${signal.lots} lots: $message"
        if (success) callback.onTradeSuccess(text) else callback.onTradeFailure(text)
        // A failed order does not stop the batch; the next order is placed either way.
        placeNextOrder()
    }

    /** Reports of the page's scripts; they arrive on a WebView thread and move to the main thread. */
    inner class Bridge {
        @JavascriptInterface
        fun onLoginResult(success: Boolean, message: String) {
            handler.post { finishLogin(success, message) }
        }

        @JavascriptInterface
        fun onOrderResult(number: Int, success: Boolean, message: String) {
            handler.post { finishOrder(number, success, message) }
        }

        @JavascriptInterface
        fun log(message: String) {
            // Only writes to Logcat; it changes no state.
            Log.d(TAG, "Terminal: $message")
        }
    }

    /** Installed only when the caller has no WebViewClient: logs in once the terminal has loaded. */
    private inner class TraderClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Blank pages, a finished login and an inactive trader are skipped. Any other finished
            // page, redirects included, schedules a login, which login itself turns away if one is
            // already running.
            if (url == null || url == "about:blank" || loggedIn || !isActive) return
            // Page scripts need a moment to build the login form.
            handler.postDelayed({ login() }, LOGIN_DELAY_MS)
        }
    }

    // ----------------------------------------------------------------------------------------
    // Scripts run in the terminal page. The helpers find visible fields by their name, id,
    // placeholder or label, set values the way typing does, and wait by polling the page.
    // ----------------------------------------------------------------------------------------

    private val helpersJs = """
        var B = window.$BRIDGE_NAME;
        function visible(e) { return !!e && !!(e.offsetWidth || e.offsetHeight || e.getClientRects().length); }
        function all(sel) { return Array.prototype.slice.call(document.querySelectorAll(sel)).filter(visible); }
        function first(sels) {
            for (var i = 0; i < sels.length; i++) { var l = all(sels[i]); if (l.length) return l[0]; }
            return null;
        }
        function textOf(e) { return ((e && (e.innerText || e.textContent || e.value)) || '').trim(); }
        function byText(re, sel) {
            var l = all(sel);
            for (var i = l.length - 1; i >= 0; i--) { var t = textOf(l[i]); if (t.length < 40 && re.test(t)) return l[i]; }
            return null;
        }
        function button(re) { return byText(re, 'button, input[type="submit"], input[type="button"], [role="button"], a') || byText(re, 'div, span'); }
        function field(re) {
            var l = all('input, select, textarea');
            for (var i = 0; i < l.length; i++) {
                var e = l[i];
                var label = (e.labels && e.labels.length ? textOf(e.labels[0]) : '') + ' ' + textOf(e.previousElementSibling);
                var key = [e.name, e.id, e.placeholder, e.getAttribute('aria-label'), label].join(' ');
                if (re.test(key)) return e;
            }
            return null;
        }
        function setValue(e, v) {
            if (!e) return false;
            var proto = e.tagName === 'SELECT' ? HTMLSelectElement.prototype
                : e.tagName === 'TEXTAREA' ? HTMLTextAreaElement.prototype : HTMLInputElement.prototype;
            e.focus();
            Object.getOwnPropertyDescriptor(proto, 'value').set.call(e, String(v));
            e.dispatchEvent(new Event('input', { bubbles: true }));
            e.dispatchEvent(new Event('change', { bubbles: true }));
            e.blur();
            return true;
        }
        function click(e) {
            if (!e) return false;
            ['mousedown', 'mouseup', 'click'].forEach(function (t) {
                e.dispatchEvent(new MouseEvent(t, { bubbles: true, cancelable: true, view: window }));
            });
            return true;
        }
        function pageText() { return (document.body && document.body.innerText) || ''; }
        function count(re) { return (pageText().match(re) || []).length; }
        function lastMatch(re) { var m = pageText().match(re) || []; return m.length ? m[m.length - 1].trim() : ''; }
        function waitFor(check, timeoutMs, done) {
            var start = Date.now();
            (function tick() {
                var r = null;
                try { r = check(); } catch (err) { r = null; }
                if (r) done(r);
                else if (Date.now() - start > timeoutMs) done(null);
                else setTimeout(tick, 500);
            })();
        }
    """.trimIndent()

    /**
     * The script waits up to 30 s for a visible password field; without one it reports success
     * only if a New Order button is visible. It fills login and password, and also the server
     * field when that field exists and the server name is not empty. It then submits by the form's
     * submit button, a button labelled OK, Connect, Log in or Sign in, requestSubmit, or an Enter
     * key. Success is the password field leaving the page or becoming hidden. Failure is a login
     * error phrase appearing more often than before submitting.
     */
    private fun loginScript(): String {
        // MT4 needs the trade server's name; for MT5 the terminal URL chooses the server, and a
        // "Broker - Server" display name is reduced to the server.
        val serverName = credentials.serverName.substringAfterLast(" - ").trim()
        // JSONObject.quote turns each value into a quoted, escaped string literal for the script.
        // The server name keeps what follows the last " - ": "Example - Server1" gives "Server1",
        // while a name without that separator stays whole but trimmed.
        return """
            (function () {
            $helpersJs
            var LOGIN = ${JSONObject.quote(credentials.accountId)};
            var PASSWORD = ${JSONObject.quote(credentials.password)};
            var SERVER = ${JSONObject.quote(serverName)};
            var LOGIN_ERROR = /(invalid account|invalid password|invalid login|authori[sz]ation failed|wrong password|incorrect (login|password)|account (is )?disabled|no connection|invalid server)[^\n]*/gi;
            var errorsBefore = count(LOGIN_ERROR);
            B.log('login: waiting for the login form');
            waitFor(function () { return first(['input[type="password"]']); }, 30000, function (password) {
                if (!password) {
                    if (button(/^new order$/i)) B.onLoginResult(true, 'Already logged in');
                    else B.onLoginResult(false, 'Login form not found on the terminal page');
                    return;
                }
                var login = first(['input[name="login"]', 'input#login', 'input[autocomplete="username"]',
                    'input[type="number"]', 'input[type="text"]:not([name="server"])']);
                var server = first(['input[name="server"]', 'input#server']);
                if (!login) { B.onLoginResult(false, 'Login field not found on the terminal page'); return; }
                setValue(login, LOGIN);
                setValue(password, PASSWORD);
                if (server && SERVER) setValue(server, SERVER);
                var submit = (password.form && password.form.querySelector('button[type="submit"], input[type="submit"]'))
                    || button(/^(ok|connect|log ?in|sign ?in)$/i);
                if (submit) click(submit);
                else if (password.form) password.form.requestSubmit();
                else password.dispatchEvent(new KeyboardEvent('keydown', { key: 'Enter', keyCode: 13, bubbles: true }));
                B.log('login: form submitted for account ' + LOGIN);
                waitFor(function () {
                    if (count(LOGIN_ERROR) > errorsBefore) return { ok: false, msg: lastMatch(LOGIN_ERROR) };
                    if (!document.contains(password) || !visible(password)) return { ok: true, msg: 'Logged in as ' + LOGIN };
                    return null;
                }, 30000, function (r) {
                    if (r) B.onLoginResult(r.ok, r.msg);
                    else B.onLoginResult(false, 'No answer from the terminal after submitting the login');
                });
            });
            })();
        """.trimIndent()
    }

    /**
     * The script opens the order window by a New Order button or an F9 key press, then waits up to
     * 15 s for a volume or lot field. It fills symbol, pending type and price, volume, stop loss,
     * take profit and comment, skipping price, SL or TP at 0 or below. It clicks Place for pending
     * orders and Buy or Sell otherwise, then polls for 20 s for a new match of the failure or
     * success phrases, checking failure first. report clicks an OK or Close button before
     * answering.
     */
    private fun orderScript(signal: Signal, number: Int): String {
        // Locale.US keeps a decimal point in any device locale; %s prints Double.toString, so 0.01
        // gives 0.01 and 0.0001 gives 1.0E-4, both valid JavaScript numbers.
        fun num(v: Double) = String.format(Locale.US, "%s", v)
        // The type is trimmed and upper-cased: "buy_limit" becomes BUY_LIMIT, which is a buy
        // (contains BUY) and pending (contains LIMIT). It is matched against the option text "BUY
        // LIMIT" once underscores turn into spaces.
        return """
            (function () {
            $helpersJs
            var NUMBER = $number;
            var TYPE = ${JSONObject.quote(signal.type.trim().uppercase(Locale.US))};
            var SYMBOL = ${JSONObject.quote(signal.symbol)};
            var VOLUME = ${num(signal.lots)};
            var PRICE = ${num(signal.price)};
            var SL = ${num(signal.sl)};
            var TP = ${num(signal.tp)};
            var COMMENT = ${JSONObject.quote(signal.comment ?: "")};
            var BUY = TYPE.indexOf('BUY') >= 0;
            var PENDING = /LIMIT|STOP/.test(TYPE);
            var DONE = /(request (executed|done|accepted)|order (#?\d+ )?(done|placed|filled|executed)|position (#?\d+ )?opened)[^\n]*/gi;
            var FAILED = /(invalid (volume|stops|price|request)|not enough money|market is closed|off quotes|trade is disabled|request rejected|rejected|no prices|auto ?trading disabled)[^\n]*/gi;
            function report(ok, msg) {
                var close = button(/^(ok|close)$/i);
                if (close) click(close);
                B.onOrderResult(NUMBER, ok, msg);
            }
            var open = button(/^new order$/i);
            if (open) click(open);
            else document.dispatchEvent(new KeyboardEvent('keydown', { key: 'F9', keyCode: 120, bubbles: true }));
            waitFor(function () { return field(/volume|lot/i); }, 15000, function (volume) {
                if (!volume) { report(false, 'The order window did not open'); return; }
                var symbol = field(/symbol/i);
                if (symbol) setValue(symbol, SYMBOL);
                if (PENDING) {
                    var kind = field(/type/i);
                    if (kind && kind.tagName === 'SELECT') {
                        var wanted = TYPE.replace(/_/g, ' ');
                        for (var i = 0; i < kind.options.length; i++) {
                            if (kind.options[i].text.toUpperCase().replace(/_/g, ' ') === wanted) { setValue(kind, kind.options[i].value); break; }
                        }
                    }
                    if (PRICE > 0) setValue(field(/price/i), PRICE);
                }
                setValue(volume, VOLUME);
                if (SL > 0) setValue(field(/stop ?loss|\bsl\b/i), SL);
                if (TP > 0) setValue(field(/take ?profit|\btp\b/i), TP);
                if (COMMENT) setValue(field(/comment/i), COMMENT);
                var send = PENDING ? button(/^place\b/i) : button(BUY ? /^buy\b/i : /^sell\b/i);
                if (!send) { report(false, 'No ' + (PENDING ? 'Place' : BUY ? 'Buy' : 'Sell') + ' button in the order window'); return; }
                var doneBefore = count(DONE), failedBefore = count(FAILED);
                click(send);
                B.log('order ' + NUMBER + ': ' + TYPE + ' ' + SYMBOL + ' ' + VOLUME + ' sent');
                waitFor(function () {
                    if (count(FAILED) > failedBefore) return { ok: false, msg: lastMatch(FAILED) };
                    if (count(DONE) > doneBefore) return { ok: true, msg: lastMatch(DONE) };
                    return null;
                }, 20000, function (r) {
                    if (r) report(r.ok, r.msg);
                    else report(false, 'No confirmation from the terminal');
                });
            });
            })();
        """.trimIndent()
    }
}
